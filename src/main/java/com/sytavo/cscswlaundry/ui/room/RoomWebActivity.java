package com.sytavo.cscswlaundry.ui.room;

/**
 * Room status for portals from 2100 on, opened on top of the current screen. The portal has no
 * room status page, so it shows the same room list as RoomsActivity.
 */
public class RoomWebActivity extends RoomsActivity {
}
