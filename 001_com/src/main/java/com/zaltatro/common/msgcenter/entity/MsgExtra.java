package com.zaltatro.common.msgcenter.entity; public class MsgExtra { public static class ContinuousInfo {} public static class Range {} }
