package com.zaltatro.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextConvertUtilsTest {

    @Test
    public void namesGiveTheirPinyinInitialsAndKeypadDigits() {
        String[] pinyin = TextConvertUtils.splitPinyin("周杰伦Jay");
        assertArrayEquals(new String[]{"zhoujielunJay", "zjlJay"}, pinyin);
        assertEquals("9468543586J29", TextConvertUtils.toKeypadDigits(pinyin[0].toCharArray()));
        assertEquals("955J29", TextConvertUtils.toKeypadDigits(pinyin[1].toCharArray()));
        assertArrayEquals(new String[]{"", ""}, TextConvertUtils.splitPinyin(""));
    }
}
