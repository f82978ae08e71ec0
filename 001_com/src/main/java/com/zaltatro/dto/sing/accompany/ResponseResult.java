package com.zaltatro.dto.sing.accompany;

/**
 * The karaoke service's answer to the microphone red-dot request (RedPointProtocol): how many new
 * accompaniments the player page's microphone button shows; filled by Gson.
 */
public class ResponseResult {
    private int redPointNum;

    public int getRedPointNum() {
        return redPointNum;
    }
}
