// Stand-in for the OAID SDK's result callback: told whether an id was read, by which vendor service, and the id.
package com.ixtatix.qmsp.oaid2;

public interface a_2 {

    void a(boolean state, String from, String oaid);
}
