/*
 * Stand-in for the phone's tone player, a device that the emulator does not have: it keeps the
 * tune and format it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private int type;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loops) {
    }

    public void stop() {
    }
}
