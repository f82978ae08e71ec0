package com.zaltatro.common.msgcenter; public class MsgFilter  {}
