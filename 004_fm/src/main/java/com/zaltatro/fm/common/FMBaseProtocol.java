package com.zaltatro.fm.common;

import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.util.ArrayList;

/**
 * Base of the FM module's requests. The address comes from the subclass's config key; the
 * parameter pieces are already encoded and are appended to it in order, as the query.
 */
public abstract class FMBaseProtocol extends ProtocolRequest {

    private ArrayList<String> pieces = new ArrayList<String>();

    /** Encoded query pieces, appended to the configured address in list order. */
    public void setParams(ArrayList<String> pieces) {
        this.pieces = pieces == null ? new ArrayList<String>() : pieces;
    }

    public void setKeyArray(ArrayList<String> pieces) {
        setParams(pieces);
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public String getGetRequestParams() {
        StringBuilder builder = new StringBuilder();
        for (String piece : pieces) {
            if (piece != null) {
                builder.append(piece);
            }
        }
        return builder.toString();
    }
}
