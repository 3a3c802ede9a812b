/*
 * Holds the pair of callbacks that report whether the privacy terms were accepted or declined.
 */
package com.solbevio.btcontrol;

public interface DilogClickListener {

    void sure();

    void canle();

}
