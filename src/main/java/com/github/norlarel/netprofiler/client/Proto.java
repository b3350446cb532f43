package com.github.norlarel.netprofiler.client;

/** Константы протокола канала {@value #CHANNEL} между клиентом и сервером. */
final class Proto {
    private Proto() {}

    static final String CHANNEL = "NetProf";

    /**
     * Every message starts with this byte. The client ignores incoming messages that carry a
     * different value.
     */
    static final byte FORMAT = 2;

    /** S→C: {@code [byte format][byte msgType=1][byte capturing][int intervalSec][byte deepFrame]} */
    static final byte MSG_CONTROL = 1;

    /** S→C: {@code [byte format][byte msgType=2][long token]} */
    static final byte MSG_PING_PROBE = 2;

    /** C→S: {@code [byte format][byte msgType=17][long windowMs][int frameCount][52 байта...]} */
    static final byte MSG_FPS = 17;

    /** C→S: {@code [byte format][byte msgType=18][long token][long frozenNanos]} */
    static final byte MSG_PING_ECHO = 18;

    /** C→S: {@code [byte format][byte msgType=19][int deepFrames][int phaseCount]{[UTF label][long totalNanos][int events]}*} */
    static final byte MSG_FRAME_BREAKDOWN = 19;

}
