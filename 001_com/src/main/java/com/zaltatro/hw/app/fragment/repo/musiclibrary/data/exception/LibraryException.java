package com.zaltatro.hw.app.fragment.repo.musiclibrary.data.exception;

/**
 * 音乐库异常
 */
public class LibraryException extends Exception{

}
