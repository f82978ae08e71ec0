package com.zaltatro.uilib.widget.imageview; public class KGUIImageView  {}
