package dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the outside English-Korean and Korean-Korean dictionary app that the EPUB reader's
 * dictionary (CremaEPUBDictionaryFragment) asks by broadcast: a receiver that looks the word up in
 * a few entries of its own and broadcasts back what the fragment reads. A search gets the entries
 * whose headword starts with the word ("...sendrequest", a bundle whose "data" holds
 * {"primeEkData"|"primeKkData": [{pyoje, serialNum, dicNum}]}); a word it does not hold gets that
 * list empty, the app's not-found answer. A body request gets the entry's text ("bodyData").
 * The start command and the tests register it where they start the server replacement.
 */
public class DictionaryApp extends BroadcastReceiver {
    static final String ENG = "prime.eng.kor.action.", KOR = "prime.kor.kor.action.";
    static final String DIC_ENG = "1", DIC_KOR = "2";

    /** Headword, dictionary, body. */
    static final String[][] ENTRIES = {
        { "sea", DIC_ENG, "sea [siː] n.\n1. 바다\n2. a great mass of something" },
        { "seal", DIC_ENG, "seal [siːl] n.\n1. 물개\n2. a stamp pressed into wax" },
        { "lighthouse", DIC_ENG, "lighthouse [ˈlaɪthaʊs] n.\n등대: a tower with a light that guides ships" },
        { "chapter", DIC_ENG, "chapter [ˈtʃæptər] n.\n(책의) 장: a main part of a book" },
        { "바다", DIC_KOR, "바다 [명사]\n지구 위에서 육지를 뺀 부분으로, 짠물이 괴어 하나로 이어진 넓고 큰 부분." },
        { "등대", DIC_KOR, "등대 [명사]\n밤에 다니는 배에 목표, 뱃길, 위험한 곳 따위를 알려 주려고 불을 켜 비추는 시설." },
    };

    /** Installs the app: its receiver listens for the reader's requests. */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (String app : new String[] { ENG, KOR }) {
            filter.addAction(app + "word.search");
            filter.addAction(app + "word.body");
        }
        context.getApplicationContext().registerReceiver(new DictionaryApp(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean eng = action.startsWith(ENG);
        String app = eng ? ENG : KOR, dic = eng ? DIC_ENG : DIC_KOR, key = eng ? "EK" : "KK";
        Bundle answer = new Bundle();
        Intent reply;
        if (action.endsWith("word.search")) {
            String word = intent.getStringExtra("SearchWord");
            int count = intent.getIntExtra("SearchCount", 10);
            JSONArray found = new JSONArray();
            try {
                for (int i = 0; i < ENTRIES.length && found.length() < count; i++)
                    if (ENTRIES[i][1].equals(dic) && word != null && ENTRIES[i][0].startsWith(word.toLowerCase()))
                        found.put(new JSONObject().put("pyoje", ENTRIES[i][0]).put("serialNum", "" + i).put("dicNum", dic));
                answer.putString("data", new JSONObject().put(eng ? "primeEkData" : "primeKkData", found).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer.putBoolean("startDownload", false);
            reply = new Intent(app + "word.sendrequest").putExtra(key + "data", answer);
        } else {
            Bundle asked = intent.getBundleExtra(key + "returnData");
            int i = Integer.parseInt(asked.getString("serialNum"));
            answer.putString("bodyData", ENTRIES[i][2]);
            reply = new Intent(app + "body.sendrequest").putExtra(key + "BodyRequest", answer);
        }
        context.sendBroadcast(reply);
    }
}
