package com.zaltatro.common.business.kingcard;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * Single shared store, in the file "kingcard_preferences", for the king card: the SIM last
 * checked, its status (1 an active king card) and the product and state the carrier gave it.
 */
public class KingCardPreferences extends BasePreferences {

    private static volatile KingCardPreferences instance = null;

    private KingCardPreferences(String preferencesName) {
        super(preferencesName);
    }

    public static synchronized KingCardPreferences getInstance() {
        if (instance == null) {
            instance = new KingCardPreferences("kingcard_preferences");
        }
        return instance;
    }

    public String getKingCardSim() {
        return getString("king_card_sim", "");
    }

    public void setKingCardSim(String sim) {
        putString("king_card_sim", sim);
    }

    public int getKingCardStatus() {
        return getInt("king_card_status", 0);
    }

    public void setKingCardStatus(int status) {
        putInt("king_card_status", status);
    }

    /** The king card's product id. */
    public void setCardInfo(String productId) {
        putString("product_id", productId);
    }

    /** The king card's state tag. */
    public void setCardExtraInfo(String stateTag) {
        putString("state_tag", stateTag);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString("phone_number", phoneNumber);
    }
}
