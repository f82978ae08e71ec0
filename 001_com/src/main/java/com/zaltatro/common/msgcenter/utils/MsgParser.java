package com.zaltatro.common.msgcenter.utils; public class MsgParser  {}
