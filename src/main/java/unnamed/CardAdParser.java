/*
 * Turns a JSON array of short code strings, read from AdConfigStore, into an ordered selection of
 * ad cards drawn from an existing AdCardList, and rewrites that list in place. Each load method
 * fetches a config string by key and passes it to its parse method. Each parse method maps every
 * code to a provider class name and a tag and calls findCard, which returns the first card in the
 * list with that class name and a matching tag. There are three families: banner and native,
 * native card, and interstitial, each recognising its own set of codes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CardAdParser {
    /**
     * Reads the banner and native config stored under key and applies it to adCardList, which is
     * also the object returned.
     */
    public AdCardList loadCards(Context context, AdCardList adCardList, String key) {
        return parseCards(AdConfigStore.getCardConfig(context, key), adCardList);
    }


    /**
     * The result follows the order of the JSON array, not of the original list, and codes that are
     * not recognised or whose card is absent are dropped. For example, with the array
     * ["f-b-r","a-b-h"] and a list holding an admob banner tagged h and a fan banner tagged r, the
     * list ends as the fan banner, then the admob banner.
     */
    public AdCardList parseCards(String json, AdCardList adCardList) {
        // A null or empty string leaves the list untouched and returns it as is.
        if (json != null && !json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                List<AdCard> newList = new ArrayList<>();

                // Lookups run against the original contents, still intact because the list is
                // cleared only after the loop, so a repeated code adds the same card more than
                // once.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String cardSku = jsonArray.getString(i);
                    AdCard card = null;

                    AdCard card1;
                    // The first letter picks the admob or fan class-name set, the middle letter
                    // banner or native, and the last letter the tag passed to findCard; vk and s
                    // use the tag n.
                    if (cardSku.equals("a-b-h")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.BANNER, "h", adCardList);
                    } else if (cardSku.equals("a-b-r")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.BANNER, "r", adCardList);
                    } else if (cardSku.equals("a-n-h")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.NATIVE, "h", adCardList);
                    } else if (cardSku.equals("a-n-r")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.NATIVE, "r", adCardList);
                    } else if (cardSku.equals("f-b-h")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.BANNER, "h", adCardList);
                    } else if (cardSku.equals("f-b-r")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.BANNER, "r", adCardList);
                    } else if (cardSku.equals("f-n-h")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.NATIVE, "h", adCardList);
                    } else if (cardSku.equals("f-n-r")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.NATIVE, "r", adCardList);
                    } else if (cardSku.equals("vk")) {
                        card = this.findCard(com.obrobex.vk.AdClassNames.BANNER, "n", adCardList);
                    } else if (cardSku.equals("s")) {
                        card = this.findCard(com.obrobex.zjad.AdClassNames.BANNER, "n", adCardList);
                    }

                    card1 = card;
                    if (card1 != null) {
                        newList.add(card1);
                    }
                }

                // The list is replaced only after the whole array is read, so an error partway
                // through leaves it unchanged.
                adCardList.clear();
                adCardList.addAll(newList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return adCardList;
    }


    /**
     * Reads the native-card config stored under key and applies it to adCardList in place.
     */
    public AdCardList loadNativeCards(Context context, AdCardList adCardList, String key) {
        return parseNativeCards(AdConfigStore.getNativeCardConfig(context, key), adCardList);
    }

    /**
     * Same flow as parseCards, but native codes map to the NATIVE_CARD class names, banner codes
     * are not recognised, and the parsed array is logged.
     */
    public AdCardList parseNativeCards(String json, AdCardList adCardList) {
        if (json != null && !json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                Log.i("Card", "jsonArray:" + jsonArray);
                List<AdCard> newList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); ++i) {
                    String cardSku = jsonArray.getString(i);
                    AdCard card = null;

                    AdCard card1;
                    if (cardSku.equals("a-n-h")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.NATIVE_CARD, "h", adCardList);
                    } else if (cardSku.equals("a-n-r")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.NATIVE_CARD, "r", adCardList);
                    } else if (cardSku.equals("f-n-h")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.NATIVE_CARD, "h", adCardList);
                    } else if (cardSku.equals("f-n-r")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.NATIVE_CARD, "r", adCardList);
                    } else if (cardSku.equals("s")) {
                        card = this.findCard(com.obrobex.zjad.AdClassNames.NATIVE_CARD, "n", adCardList);
                    } else if (cardSku.equals("vk")) {
                        card = this.findCard(com.obrobex.vk.AdClassNames.NATIVE_CARD, "n", adCardList);
                    }

                    card1 = card;
                    if (card1 != null) {
                        newList.add(card1);
                    }
                }

                adCardList.clear();
                adCardList.addAll(newList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return adCardList;
    }

    /**
     * Reads the interstitial config stored under key and applies it to adCardList in place.
     */
    public AdCardList loadInterstitialCards(Context context, AdCardList adCardList, String key) {
        return this.parseInterstitialCards(AdConfigStore.getInterstitialCardConfig(context, key), adCardList);
    }

    /**
     * Same flow as parseCards, using interstitial codes; s is not recognised here, so it is
     * dropped.
     */
    public AdCardList parseInterstitialCards(String json, AdCardList adCardList) {
        if (json != null && !json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                List<AdCard> newList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); ++i) {
                    String cardSku = jsonArray.getString(i);
                    AdCard card = null;

                    AdCard card1;
                    if (cardSku.equals("a-i-h")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.INTERSTITIAL, "h", adCardList);
                    } else if (cardSku.equals("a-i-r")) {
                        card = this.findCard(com.obrobex.admob.AdClassNames.INTERSTITIAL, "r", adCardList);
                    } else if (cardSku.equals("f-i-h")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.INTERSTITIAL, "h", adCardList);
                    } else if (cardSku.equals("f-i-r")) {
                        card = this.findCard(com.obrobex.fan.AdClassNames.INTERSTITIAL, "r", adCardList);
                    } else if (cardSku.equals("vk")) {
                        card = this.findCard(com.obrobex.vk.AdClassNames.INTERSTITIAL, "n", adCardList);
                    }

                    card1 = card;
                    if (card1 != null) {
                        newList.add(card1);
                    }
                }

                adCardList.clear();
                adCardList.addAll(newList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return adCardList;
    }


    /**
     * Linear scan that returns the first card whose class name equals className and whose tag
     * passes the check below, or null if none does, so list order decides between duplicates. For
     * example, request h skips a card of the same class tagged r and one with no tag.
     */
    public AdCard findCard(String className, String request, AdCardList adCardList) {
        Iterator<AdCard> iterator = adCardList.iterator();
        AdCard card;
        while (iterator.hasNext()) {
            card = iterator.next();
            if (!card.getClassName().equals(className)) {
                continue;
            }

            // Logs every class-name match, including ones whose tag then fails the check.
            Log.i("Card", "className:" + className + ":::order:" + request + "::::request:" + card.getTag());
            // Matches when both requests are empty, or both are set and equal
            if (TextUtils.isEmpty(request) && TextUtils.isEmpty(card.getTag())
                    || !TextUtils.isEmpty(request) && !TextUtils.isEmpty(card.getTag())
                    && request.equals(card.getTag())) {
                return card;
            }
        }
        return null;
    }
}
