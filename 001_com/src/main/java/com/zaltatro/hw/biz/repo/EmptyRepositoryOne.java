package com.zaltatro.hw.biz.repo;

/*
 * 空实现
 * */
public class EmptyRepositoryOne {
}
