package com.zaltatro.fanxing.navigation;

/**
 * Coin/room summary of a user from the user-coin request. managerRooms is the number of rooms
 * the user manages; the navigation page only shows its manager entry when it is above zero.
 */
public class SGetUserCoin {
    private int managerRooms;

    public int getManagerRooms() {
        return managerRooms;
    }
}
