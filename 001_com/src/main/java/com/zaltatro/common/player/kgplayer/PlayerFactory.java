package com.zaltatro.common.player.kgplayer;

import com.zaltatro.common.player.kugouplayer.MediaConvert;

/**
 * Makes the players that work on files rather than play them: a converter that reads a source
 * file and writes the destination through the player core's MediaConvert.
 */
public class PlayerFactory {

    public static KgPlayerBase createPlayer() {
        return new ConvertPlayer();
    }

    /**
     * setSource starts the conversion, which reports prepared; start then writes the destination,
     * which reports completion. An error of the core is passed on with its what and extra.
     */
    private static class ConvertPlayer extends KgPlayerBase {
        private final MediaConvert convert = new MediaConvert();

        ConvertPlayer() {
            convert.setOnConvertPreparedListener(new MediaConvert.OnConvertPreparedListener() {
                @Override
                public void onPrepared(MediaConvert mc) {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(ConvertPlayer.this);
                    }
                }
            });
            convert.setOnConvertCompletionListener(new MediaConvert.OnConvertCompletionListener() {
                @Override
                public void onCompletion(MediaConvert mc) {
                    if (completionListener != null) {
                        completionListener.onCompletion(ConvertPlayer.this);
                    }
                }
            });
            convert.setOnConvertErrorListener(new MediaConvert.OnConvertErrorListener() {
                @Override
                public void onError(MediaConvert mc, int errCode, int extra) {
                    if (errorListener != null) {
                        errorListener.onError(ConvertPlayer.this, errCode, extra);
                    }
                }
            });
        }

        @Override
        public void setSource(String srcPath, String dstPath) {
            convert.startConvert(srcPath, dstPath);
        }

        @Override
        public void start() {
            convert.start();
        }
    }
}
