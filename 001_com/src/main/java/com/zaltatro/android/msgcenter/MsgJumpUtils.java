package com.zaltatro.android.msgcenter; public class MsgJumpUtils  {}
