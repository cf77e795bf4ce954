/*
 * Fills placeholder values in a flat JSON object with text for the device language, and supplies
 * fixed UI strings, each translated by its own hard-coded table. mergeLocalizedJson parses both
 * JSON strings and flattens each to a string map through toStringMap and listKeys. It then picks a
 * language code, switching Chinese to "tw" by region, and writes the chosen localized string back
 * into the parsed full object. Each label method reads the system language on every call and
 * builds its own table. It falls back to its English default when the language is "en", is missing
 * from the table, or the lookup throws.
 */
package app.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, so no state is shared and the methods can be called in
 * any order.
 */
public class LocalizedText {

    // Values of the form "@name@" are replaced by the entry "name_<lang>" of the localized JSON, falling back to "name_en".
    public static JSONObject mergeLocalizedJson(String fullJsonString, String localizedJsonString) {

        if (TextUtils.isEmpty(fullJsonString)) {
            return null;
        }

        // Declared outside the try so the final return can still hand it back after a
        // JSONException; a failure after parsing returns the object with only the replacements
        // made so far.
        JSONObject fullJson=null;

        try {
            fullJson=new JSONObject(fullJsonString);

            // With no localized JSON there is nothing to substitute, but the parsed object is
            // still returned rather than null.
            if (TextUtils.isEmpty(localizedJsonString)) {
                return fullJson;
            }

            // Only JSONException is caught below, so any other exception thrown while reading the
            // language or region propagates to the caller.
            String lang=AppUtils.getSystemLanguage();

            AdLogger.log("tsk system lang:"+lang);

            // A "zh" language with region "TW" or "HK" (compared lower-cased) becomes "tw", so the
            // lookup below seeks keys ending in "_tw"; every other "zh" region keeps "zh".
            if (lang.equals("zh")) {
                String region = LocaleUtils.getCountry();
                region=region.toLowerCase();
                if (region.equals("tw") || region.equals("hk")) {
                    lang="tw";
                }
            }

            // Each top-level value is flattened with optString, so non-string values are tested in
            // their text form and would be replaced by a plain string if they contain "@".
            HashMap<String, String> keyValues=toStringMap(fullJson);
            // toStringMap never returns null, so in practice this returns the parsed object
            // unchanged when it has no non-empty keys.
            if (keyValues==null || keyValues.size()<=0) {
                return fullJson;
            }

            // Parsed only after the full map is known to be non-empty; a malformed localized
            // string lands in the catch, and the untouched full object is returned.
            JSONObject localizedJson=new JSONObject(localizedJsonString);
            HashMap<String, String> localizedKeyValues=toStringMap(localizedJson);
            if (localizedKeyValues==null || localizedKeyValues.size()<=0) {
                return fullJson;
            }

            // Loops over the snapshot map rather than fullJson's own keys, so the put below never
            // changes the collection being iterated; HashMap order is unspecified, but each key is
            // handled on its own.
            for (String key:keyValues.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value=keyValues.get(key);

                // Values without any "@" are kept as they are; only values containing at least one
                // "@" are treated as placeholders.
                if (TextUtils.isEmpty(value) || !value.contains("@")) {
                    continue;
                }

                // split keeps a leading empty piece and drops trailing ones, so "@title@" gives
                // ["", "title"] and "Hi @title@" gives ["Hi ", "title"].
                String[] subStrs=value.split("@");

                // A value made only of "@" signs, such as "@@", splits into an empty array and is
                // skipped here.
                if (subStrs==null || subStrs.length<=0) {
                    continue;
                }

                String subStr="";

                // The first non-empty piece becomes the placeholder name. That is "title" for
                // "@title@", but "Hi " for "Hi @title@", so any text before the first "@" is taken
                // as the name.
                for (String str:subStrs) {
                    if (TextUtils.isEmpty(str) || str.equals("@")) {
                        continue;
                    }

                    subStr=str;
                    break;
                }

                if (TextUtils.isEmpty(subStr)) {
                    continue;
                }

                String localizedKeyStr="";

                // Scans the localized keys case-insensitively. With lang "tw" and name "title",
                // compareKey is "title_tw", which matches a key "Title_TW"; the key's real
                // spelling is kept so the exact get below finds it.
                for (String localizedKey:localizedKeyValues.keySet()) {
                    if (TextUtils.isEmpty(localizedKey)) {
                        continue;
                    }

                    // compareKey depends only on subStr and lang, so it is the same on every pass.
                    // Lower-casing here also covers a language value that is not already
                    // lower-case.
                    String compareKey=(subStr+"_"+lang).toLowerCase();

                    if (localizedKey.toLowerCase().equals(compareKey)) {
                        localizedKeyStr=localizedKey;
                        break;
                    }
                }

                // The fallback key is built as written and looked up exactly, so "title_en"
                // matches but "Title_EN" does not.
                if (TextUtils.isEmpty(localizedKeyStr)) {
                    localizedKeyStr=subStr+"_en";
                }

                String localizedValue=localizedKeyValues.get(localizedKeyStr);

                // A missing or empty localized value leaves the original placeholder value in the
                // object.
                if (TextUtils.isEmpty(localizedValue)) {
                    continue;
                }

                // Overwrites the value with a string, whatever type the value had before.
                fullJson.put(key, localizedValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fullJson;
    }

    /**
     * Builds a fresh key-to-optString map. A null object yields an empty map, never null, so only
     * the size checks in the caller can trigger.
     */
    private static HashMap<String, String> toStringMap(JSONObject json) {

        HashMap<String, String> keyValues=new HashMap<>();

        if (json==null) {
            return keyValues;
        }

        List<String> keys=listKeys(json);
        if (keys==null || keys.size()<=0) {
            return keyValues;
        }

        for (String key:keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // Empty key names are dropped here and in listKeys, so a "" key is never substituted.
            keyValues.put(key, json.optString(key));
        }

        return keyValues;
    }

    /**
     * Copies the object's key iterator into a list, skipping empty names, and returns an empty
     * list for a null object.
     */
    private static List<String> listKeys(JSONObject json) {

        List<String> keys=new ArrayList<>();

        if (json==null) {
            return keys;
        }

        Iterator<String> jsonKeys=json.keys();

        if (jsonKeys==null) {
            return keys;
        }

        while (jsonKeys.hasNext()) {

            String key=jsonKeys.next();

            if (TextUtils.isEmpty(key)) {
                continue;
            }

            keys.add(key);
        }

        return keys;
    }

    /**
     * Returns the localized "not completed" message. The language is lower-cased and matched
     * against the table keys, and "en" returns the default before the table is built. The Chinese
     * region mapping from mergeLocalizedJson is not applied, so the "tw" entry is chosen only when
     * the language value itself is "tw".
     */
    public static String notCompletedText() {

        String notCompletedTextString="The task is not completed, please continue...";

        try {
            String lang=AppUtils.getSystemLanguage();
            // A null language would make toLowerCase throw; the catch below swallows it and the
            // English default is returned.
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return notCompletedTextString;
            }

            // The table is rebuilt on every call and nothing is cached, so a change of system
            // language takes effect on the next call.
            Map<String, String> notCompletedTextMap=new HashMap<>();

            notCompletedTextMap.put("en", "The task is not completed, please continue...");
            notCompletedTextMap.put("de", "Die Aufgabe ist nicht abgeschlossen, bitte fortfahren ...");
            notCompletedTextMap.put("es", "La tarea no se ha completado, por favor continúe ...");
            notCompletedTextMap.put("fr", "La tâche n'est pas terminée, continuez s'il vous plaît ...");
            notCompletedTextMap.put("in", "Tugasnya tidak selesai, tolong lanjutkan ...");
            notCompletedTextMap.put("ja", "タスクが完了していない、続行してください...");
            notCompletedTextMap.put("ko", "작업이 완료되지 않았습니다. 계속하십시오 ...");
            notCompletedTextMap.put("pt", "A tarefa não está concluída, continue ...");
            notCompletedTextMap.put("ru", "Задача не завершена, пожалуйста, продолжайте ...");
            notCompletedTextMap.put("zh", "任务未完成，请继续...");
            notCompletedTextMap.put("tw", "任務未完成，請繼續...");
            notCompletedTextMap.put("hi", "मिशन पूरा नहीं हुआ, कृपया जारी रखें ...");
            notCompletedTextMap.put("ar", "لم تكتمل المهمة، يرجى المتابعة ...");
            notCompletedTextMap.put("af", "Missie niet voltooid, ga alsjeblieft verder ...");
            notCompletedTextMap.put("th", "ภารกิจยังไม่เสร็จสิ้นโปรดดำเนินการต่อ ...");
            notCompletedTextMap.put("vi", "Nhiệm vụ không hoàn thành, hãy tiếp tục ...");
            notCompletedTextMap.put("it", "Missione non completata, per favore continua ...");
            notCompletedTextMap.put("ms", "Misi tidak selesai, sila terus ...");
            notCompletedTextMap.put("tr", "Görev tamamlanmadı, lütfen devam et ...");

            // A code outside the nineteen table keys gets null from get, which TextUtils.isEmpty
            // treats as empty, so the default stays.
            if (!TextUtils.isEmpty(notCompletedTextMap.get(lang))) {
                notCompletedTextString=notCompletedTextMap.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notCompletedTextString;
    }

    /**
     * Uses the same lookup as notCompletedText, mostly with one-word results. The English default
     * is returned for "en", for unknown codes, and after any exception.
     */
    public static String completedText() {

        String completedText="completed";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return completedText;
            }

            // Built only for non-English codes, because of the early return above.
            Map<String, String> completedTextMap=new HashMap<>();

            completedTextMap.put("en", "completed");
            completedTextMap.put("de", "abgeschlossen");
            completedTextMap.put("es", "terminado");
            completedTextMap.put("fr", "terminé");
            completedTextMap.put("in", "lengkap");
            completedTextMap.put("ja", "完成した");
            completedTextMap.put("ko", "완료된");
            completedTextMap.put("pt", "completado");
            completedTextMap.put("ru", "завершено");
            completedTextMap.put("zh", "已完成");
            completedTextMap.put("tw", "已完成");
            completedTextMap.put("hi", "मपूरा कर लिया है");
            completedTextMap.put("ar", "منجز");
            completedTextMap.put("af", "voltooid");
            completedTextMap.put("th", "เสร็จ");
            completedTextMap.put("vi", "hoàn thành");
            completedTextMap.put("it", "completato");
            completedTextMap.put("ms", "selesai");
            completedTextMap.put("tr", "tamamlanan");

            // An unknown code leaves completedText as "completed".
            if (!TextUtils.isEmpty(completedTextMap.get(lang))) {
                completedText=completedTextMap.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return completedText;
    }

    /**
     * Returns the label shown before a task's description, using the same early English return and
     * table fallback.
     */
    public static String taskDescriptionLabel() {

        String taskDesText="Task Description:";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return taskDesText;
            }

            Map<String, String> desTextMap=new HashMap<>();

            desTextMap.put("en", "Task Description:");
            desTextMap.put("de", "Aufgabenbeschreibung:");
            desTextMap.put("es", "Descripción de la tarea:");
            desTextMap.put("fr", "Description de la tâche:");
            desTextMap.put("in", "Deskripsi Tugas:");
            desTextMap.put("ja", "タスクの説明:");
            desTextMap.put("ko", "작업 설명:");
            desTextMap.put("pt", "Descrição da tarefa:");
            desTextMap.put("ru", "Описание задания:");
            desTextMap.put("zh", "任务说明:");
            desTextMap.put("tw", "任務說明：");
            desTextMap.put("hi", "कार्य विवरण:");
            desTextMap.put("ar", "وصف المهمة:");
            desTextMap.put("af", "Taak Beschrijving:");
            desTextMap.put("th", "รายละเอียดงาน:");
            desTextMap.put("vi", "Mô tả nhiệm vụ:");
            desTextMap.put("it", "Descrizione del compito:");
            desTextMap.put("ms", "Penerangan Petugas:");
            desTextMap.put("tr", "Görev Tanımı:");

            // A code without an entry keeps "Task Description:".
            if (!TextUtils.isEmpty(desTextMap.get(lang))) {
                taskDesText=desTextMap.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return taskDesText;
    }

    /**
     * Returns the label shown before a task's picture description; the default text is kept when
     * the table has no entry for the language.
     */
    public static String taskPictureDescriptionLabel() {

        String taskPictureDesText="Task Picture Description:";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return taskPictureDesText;
            }

            Map<String, String> desTextMap=new HashMap<>();

            desTextMap.put("en", "Task Picture Description:");
            desTextMap.put("de", "Aufgabe Bild Beschreibung:");
            desTextMap.put("es", "Tarea Imagen Descripción:");
            desTextMap.put("fr", "Description de l'image de tâche:");
            desTextMap.put("in", "Deskripsi Gambar Tugas:");
            desTextMap.put("ja", "タスク画像の説明:");
            desTextMap.put("ko", "작업 그림 설명:");
            desTextMap.put("pt", "Descrição da imagem da tarefa:");
            desTextMap.put("ru", "Описание задачи:");
            desTextMap.put("zh", "任务图示:");
            desTextMap.put("tw", "任務圖示：");
            desTextMap.put("hi", "कार्य चित्रण:");
            desTextMap.put("ar", "رمز المهمة:");
            desTextMap.put("af", "Taakpictogram:");
            desTextMap.put("th", "ไอคอนงาน:");
            desTextMap.put("vi", "Biểu tượng tác vụ:");
            desTextMap.put("it", "Icona del task:");
            desTextMap.put("ms", "Ikon petugas:");
            desTextMap.put("tr", "Görev simgesi:");

            // Falls back to the English default for codes outside the table.
            if (!TextUtils.isEmpty(desTextMap.get(lang))) {
                taskPictureDesText=desTextMap.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return taskPictureDesText;
    }

    /**
     * Unlike the other label methods, there is no early return for "en". The table is always
     * built, and its "en" entry, equal to the default, is found by the lookup.
     */
    public static String gotItText() {

        String gotItText="Got it!";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            Map<String, String> gotItTextMap=new HashMap<>();

            gotItTextMap.put("en", "Got it!");
            gotItTextMap.put("de", "Kenne es!");
            gotItTextMap.put("es", "Lo sabes!");
            gotItTextMap.put("fr", "Le savoir!");
            gotItTextMap.put("in", "Tahu itu!");
            gotItTextMap.put("ja", "それを知る!");
            gotItTextMap.put("ko", "그것을 아십시오!");
            gotItTextMap.put("pt", "Conheça!");
            gotItTextMap.put("ru", "Знать это!");
            gotItTextMap.put("zh", "知道了！");
            gotItTextMap.put("tw", "知道了！");
            gotItTextMap.put("hi", "समझ गया!");
            gotItTextMap.put("ar", "غوت إيت!");
            gotItTextMap.put("af", "Heb het!");
            gotItTextMap.put("th", "เข้าใจแล้ว!");
            gotItTextMap.put("vi", "Got it!");
            gotItTextMap.put("it", "Capito!");
            gotItTextMap.put("ms", "Got it!");
            gotItTextMap.put("tr", "Anladım!");

            // An unknown code leaves "Got it!" in place.
            if (!TextUtils.isEmpty(gotItTextMap.get(lang))) {
                gotItText=gotItTextMap.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gotItText;
    }

    /**
     * Returns the congratulation text; for "en" the default comes back without building the map.
     */
    public static String congratulationsText() {

        String congraText="Congratulations!";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return congraText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Congratulations!");
            map.put("de", "Herzlichen Glückwunsch!");
            map.put("es", "Felicidades!");
            map.put("fr", "Félicitations!");
            map.put("in", "Selamat!");
            map.put("ja", "おめでとう！");
            map.put("ko", "축하해!");
            map.put("pt", "Parabéns!");
            map.put("ru", "Поздравляем!");
            map.put("zh", "恭喜你！");
            map.put("tw", "恭喜你！");
            map.put("hi", "बधाई!");
            map.put("ar", "تهانينا!");
            map.put("af", "Gefeliciteerd!");
            map.put("th", "ขอแสดงความยินดี!");
            map.put("vi", "Xin chúc mừng!");
            map.put("it", "Complimenti!");
            map.put("ms", "Tahniah!");
            map.put("tr", "Tebrikler!");

            // Codes missing from the map keep the English default.
            if (!TextUtils.isEmpty(map.get(lang))) {
                congraText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return congraText;
    }

    /**
     * Returns the short reward call-to-action, with the same English shortcut and table fallback
     * as the other labels.
     */
    public static String earnRewardsText() {

        String rewardText="Earn rewards";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return rewardText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Earn rewards");
            map.put("de", "Belohnt werden");
            map.put("es", "Ser recompensado");
            map.put("fr", "Soyez récompensé");
            map.put("in", "Mendapatkan imbalan");
            map.put("ja", "報酬を受ける");
            map.put("ko", "보상 받기");
            map.put("pt", "Seja recompensado");
            map.put("ru", "Получить вознаграждение");
            map.put("zh", "获得奖励");
            map.put("tw", "獲得獎勵");
            map.put("hi", "पुरस्कार प्राप्त करें");
            map.put("ar", "الحصول على مكافأة");
            map.put("af", "Wordt beloond");
            map.put("th", "รับรางวัล");
            map.put("vi", "Được khen thưởng");
            map.put("it", "Ricevi premiato");
            map.put("ms", "Dapatkan ganjaran");
            map.put("tr", "Ödüllendirilin");

            if (!TextUtils.isEmpty(map.get(lang))) {
                rewardText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rewardText;
    }

    /**
     * For "en" the early return yields the default with a trailing "!", and the table's "en"
     * entry, which lacks it, is never reached. Other listed codes get table text without "!".
     */
    public static String copySuccessfulText() {

        String copyText="Copy successful!";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return copyText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Copy successful");
            map.put("de", "Kopieren erfolgreich");
            map.put("es", "Copiar con éxito");
            map.put("fr", "Copie réussie");
            map.put("in", "Salin berhasil");
            map.put("ja", "コピー成功");
            map.put("ko", "복사 성공");
            map.put("pt", "Copiar bem sucedido");
            map.put("ru", "Копировать успешно");
            map.put("zh", "复制成功");
            map.put("tw", "複製成功");
            map.put("hi", "सफलतापूर्वक कॉपी करें");
            map.put("ar", "نسخ بنجاح");
            map.put("af", "Kopieer succesvol");
            map.put("th", "คัดลอกเรียบร้อยแล้ว");
            map.put("vi", "Sao chép thành công");
            map.put("it", "Copia con successo");
            map.put("ms", "Salin dengan jayanya");
            map.put("tr", "Başarıyla kopyala");

            // Any code not in the map keeps "Copy successful!".
            if (!TextUtils.isEmpty(map.get(lang))) {
                copyText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copyText;
    }

    /**
     * Returns the label for starting a task; unknown codes and failures give "Start".
     */
    public static String startText() {

        String startText="Start";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return startText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Start");
            map.put("de", "Anfang");
            map.put("es", "comienzo");
            map.put("fr", "Démarrer");
            map.put("in", "Mulai");
            map.put("ja", "開始");
            map.put("ko", "스타트");
            map.put("pt", "Começar");
            map.put("ru", "Начало");
            map.put("zh", "开始");
            map.put("tw", "開始");
            map.put("hi", "शुरू करना");
            map.put("ar", "بدأ");
            map.put("af", "beginnen");
            map.put("th", "เริ่มต้น");
            map.put("vi", "Bắt đầu");
            map.put("it", "iniziare");
            map.put("ms", "Mulakan");
            map.put("tr", "başlamak");

            if (!TextUtils.isEmpty(map.get(lang))) {
                startText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return startText;
    }

    /**
     * Returns the one-word earn label. It shares the lookup scheme, but its table holds different
     * strings from earnRewardsText and earnYourRewardText.
     */
    public static String earnText() {

        String earnText="Earn";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return earnText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Earn");
            map.put("de", "Verdienen");
            map.put("es", "Gane");
            map.put("fr", "Gagner");
            map.put("in", "Dapatkan");
            map.put("ja", "獲得する");
            map.put("ko", "적립");
            map.put("pt", "Ganhar");
            map.put("ru", "зарабатывать");
            map.put("zh", "赚取");
            map.put("tw", "賺取");
            map.put("hi", "कमाना");
            map.put("ar", "كسب");
            map.put("af", "verdienen");
            map.put("th", "ได้รับ");
            map.put("vi", "Kiếm được");
            map.put("it", "guadagnare");
            map.put("ms", "Dapatkan");
            map.put("tr", "kazanmak");

            if (!TextUtils.isEmpty(map.get(lang))) {
                earnText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return earnText;
    }

    /**
     * Returns the label for a detail action, defaulting to "Detail".
     */
    public static String detailText() {

        String detailText="Detail";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return detailText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Detail");
            map.put("de", "Detail");
            map.put("es", "Detalle");
            map.put("fr", "Détail");
            map.put("in", "Detail");
            map.put("ja", "詳細");
            map.put("ko", "세부 묘사");
            map.put("pt", "Detalhe");
            map.put("ru", "подробность");
            map.put("zh", "详情");
            map.put("tw", "詳情");
            map.put("hi", "विस्तार");
            map.put("ar", "التفاصيل");
            map.put("af", "detail");
            map.put("th", "รายละเอียด");
            map.put("vi", "Chi tiết");
            map.put("it", "dettaglio");
            map.put("ms", "Butiran");
            map.put("tr", "detay");

            if (!TextUtils.isEmpty(map.get(lang))) {
                detailText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detailText;
    }

    /**
     * Returns the label for the copy action, separate from the confirmation text of
     * copySuccessfulText.
     */
    public static String copyText() {

        String copyText="Copy";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return copyText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Copy");
            map.put("de", "Kopieren");
            map.put("es", "Dupdo");
            map.put("fr", "Copie");
            map.put("in", "Salinan");
            map.put("ja", "コピー");
            map.put("ko", "부");
            map.put("pt", "cópia de");
            map.put("ru", "копия");
            map.put("zh", "复制");
            map.put("tw", "複製");
            map.put("hi", "प्रतिलिपि");
            map.put("ar", "نسخة");
            map.put("af", "exemplaar");
            map.put("th", "สำเนา");
            map.put("vi", "Sao chép");
            map.put("it", "copia");
            map.put("ms", "Salin");
            map.put("tr", "kopya");

            if (!TextUtils.isEmpty(map.get(lang))) {
                copyText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copyText;
    }

    /**
     * Returns the longer reward heading; for "en", unknown codes, or any exception it returns the
     * default.
     */
    public static String earnYourRewardText() {

        String earnText="Earn your Reward!";

        try {
            String lang=AppUtils.getSystemLanguage();
            lang=lang.toLowerCase();

            if (lang.equals("en")) {
                return earnText;
            }

            Map<String, String> map=new HashMap<>();

            map.put("en", "Earn your Reward!");
            map.put("de", "Verdiene deine Belohnung!");
            map.put("es", "Gane su recompensa!");
            map.put("fr", "Gagnez votre récompense!");
            map.put("in", "Dapatkan Reward Anda!");
            map.put("ja", "あなたの報酬を稼ぐ!");
            map.put("ko", "보상을 받으십시오.!");
            map.put("pt", "Ganhe sua recompensa!");
            map.put("ru", "Зарабатывайте награды!");
            map.put("zh", "赚取奖励！");
            map.put("tw", "賺取獎勵！");
            map.put("hi", "कमाएँ पुरस्कार！");
            map.put("ar", "كسب المكافآت!");
            map.put("af", "Verdien beloningen!");
            map.put("th", "รับรางวัล!");
            map.put("vi", "Kiếm được phần thưởng!");
            map.put("it", "Guadagna premi!");
            map.put("ms", "Dapatkan ganjaran!");
            map.put("tr", "Ödüllerinizi kazanın!");

            // A code absent from the map keeps the English default.
            if (!TextUtils.isEmpty(map.get(lang))) {
                earnText=map.get(lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return earnText;
    }
}
