/*
 * Turns a plain string into a SpannableString whose link-like ranges respond to clicks. The text
 * is emoji-parsed, then goes through two LinkSpanParser passes: first a default parser, then one
 * built with argument 1. Each pass rebuilds the string from the parser's plain text and attaches a
 * SpanClickListener to every link it finds. Last, CommentTextParser matches get listeners on that
 * final string in place. All listeners share the four colour arguments, and a click only shows a
 * toast naming the clicked text, and only in debug builds.
 */
package com.zaltatro.uilib.widget.textview.span;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.zaltatro.uilib.UiLibApp;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.msgcenter.util.EmojiSpanBuilder;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;

import java.util.ArrayList;

/**
 * 构建带点击事件 span 的文本
 */
public class ClickSpanBuilder {
    /**
     * 创建文本
     * 
     * @param plainText  原始文本内容
     */
    public static SpannableString createSpannable(String plainText, int linkTextColor, int linkHighlightColor, int underlineColor, int foregroundColor) {
        SpannableString spannable = new SpannableString(plainText);
        // The emoji parse is given the app context and size 50. Its result, not the original
        // spannable, is what the first pass parses.
        CharSequence parsed = EmojiSpanBuilder.parse(UiLibApp.getInstance().getContext(), 50.0F, spannable);
        //构建样式
        spannable = buildSpans(parsed, linkTextColor, linkHighlightColor, underlineColor, foregroundColor);
        // Order matters here. Each pass parses the previous pass's output, so its link offsets
        // refer to the text as the earlier pass rebuilt it.
        spannable = buildAlternateSpans(spannable, linkTextColor, linkHighlightColor, underlineColor, foregroundColor);
        //匹配链接
        return applyLinkSpans(spannable, linkTextColor, linkHighlightColor, underlineColor, foregroundColor);
    }
    
    
    /**
     * 添加点击事件
     */
    private static SpannableString buildSpans(final CharSequence text, final int linkTextColor, final int linkHighlightColor, final int underlineColor, final int foregroundColor) {
        //初始化
        LinkSpanParser linkParse = new LinkSpanParser();
        // Parsing must run before getLinks and getPlainText, which read the parser's results.
        linkParse.parse(text);
        
        ArrayList<LinkSpanParser.Link> links = linkParse.getLinks();
        CharSequence plainText = linkParse.getPlainText();
        // A null plain text yields an empty string, and subSequence(0, length) takes the whole
        // sequence. Link offsets are applied to this new string, so they must lie within its
        // length.
        SpannableString spannable = plainText == null ? new SpannableString("") : new SpannableString(plainText.subSequence(0, plainText.length()));
        for (final LinkSpanParser.Link link : links) {
            // Null entries in the link list are skipped rather than failing.
            if (link == null)
                continue;
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted exactly at its
            // start or end.
            spannable.setSpan(new SpanClickListener(linkTextColor, linkHighlightColor, underlineColor, foregroundColor){

                @Override
                public void onSpanClick(final View widget) {
                    // Outside debug builds this override does nothing, so any visible click effect
                    // comes from SpanClickListener itself.
                    if( DebugLog.DEBUG ) {
                        ToastUtils.showDebugToast(UiLibApp.getInstance().getContext(), "点击" +link.getText());
                    }
                 }
            }, link.getStart(), link.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
    
    /**
     * 添加链接点击事件
     */
    private static SpannableString applyLinkSpans(final SpannableString spannable, final int linkTextColor, final int linkHighlightColor, final int underlineColor, final int foregroundColor) {
        // Unlike the two parser passes, this step adds spans to the string it was given and
        // returns that same object. A null or empty match list leaves it unchanged.
        ArrayList<CommentTextParser.ParsedSpan> links = CommentTextParser.find(spannable);
        if( links != null && links.size() > 0 ) {
            for (final CommentTextParser.ParsedSpan link : links) {
                spannable.setSpan(new SpanClickListener(linkTextColor, linkHighlightColor, underlineColor, foregroundColor){

                    @Override
                    public void onSpanClick(final View widget) {
                        if( DebugLog.DEBUG ) {
                            ToastUtils.showDebugToast(UiLibApp.getInstance().getContext(), "点击" +link.getText());
                        }
                     }
                }, link.getStart(), link.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
    
    private static SpannableString buildAlternateSpans(final CharSequence text, final int linkTextColor, final int linkHighlightColor, final int underlineColor, final int foregroundColor) {
        //初始化
        LinkSpanParser linkParse = new LinkSpanParser(1);
        linkParse.parse(text);
        
        ArrayList<LinkSpanParser.Link> links = linkParse.getLinks();
        CharSequence plainText = linkParse.getPlainText();
        SpannableString spannable = plainText == null ? new SpannableString("") : new SpannableString(plainText.subSequence(0, plainText.length()));
        for (final LinkSpanParser.Link link : links) {
            if (link == null)
                continue;
            spannable.setSpan(new SpanClickListener(linkTextColor, linkHighlightColor, underlineColor, foregroundColor){

                @Override
                public void onSpanClick(final View widget) {
                    if( DebugLog.DEBUG ) {
                        ToastUtils.showDebugToast(UiLibApp.getInstance().getContext(), "点击" +link.getText());
                    }
                 }
            }, link.getStart(), link.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
