package itemsadder.block;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Texts that replace the game's own language entries, per language; each language becomes a
 * lang file of the resource pack.
 */
public class MinecraftLangOverwrites {
    /** The client languages that "ALL" stands for. */
    public static final List<String> ALL_LANGUAGES = List.of(
            "af_za", "ar_sa", "ast_es", "az_az", "ba_ru", "bar", "be_by", "bg_bg", "br_fr", "brb", "bs_ba", "ca_es",
            "cs_cz", "cy_gb", "da_dk", "de_at", "de_ch", "de_de", "el_gr", "en_au", "en_ca", "en_gb", "en_nz",
            "en_pt", "en_ud", "en_us", "enp", "enws", "eo_uy", "es_ar", "es_cl", "es_ec", "es_es", "es_mx",
            "es_uy", "es_ve", "esan", "et_ee", "eu_es", "fa_ir", "fi_fi", "fil_ph", "fo_fo", "fr_ca", "fr_fr",
            "fra_de", "fur_it", "fy_nl", "ga_ie", "gd_gb", "gl_es", "haw_us", "he_il", "hi_in", "hr_hr", "hu_hu",
            "hy_am", "id_id", "ig_ng", "io_en", "is_is", "isv", "it_it", "ja_jp", "jbo_en", "ka_ge", "kk_kz",
            "kn_in", "ko_kr", "ksh", "kw_gb", "la_la", "lb_lu", "li_li", "lmo", "lo_la", "lol_us", "lt_lt",
            "lv_lv", "lzh", "mk_mk", "mn_mn", "ms_my", "mt_mt", "nah", "nds_de", "nl_be", "nl_nl", "nn_no",
            "no_no", "oc_fr", "ovd", "pl_pl", "pt_br", "pt_pt", "qya_aa", "ro_ro", "rpr", "ru_ru", "ry_ua",
            "sah_sah", "se_no", "sk_sk", "sl_si", "so_so", "sq_al", "sr_cs", "sr_sp", "sv_se", "sxu", "szl",
            "ta_in", "th_th", "tl_ph", "tlh_aa", "tok", "tr_tr", "tt_ru", "uk_ua", "val_es", "vec_it", "vi_vn",
            "yi_de", "yo_ng", "zh_cn", "zh_hk", "zh_tw", "zlm_arab");

    private final Map<String, Map<String, String>> entries = new LinkedHashMap<>();

    public void put(String lang, String key, String value) {
        this.entries.computeIfAbsent(lang.toLowerCase(), k -> new LinkedHashMap<>()).put(key, value);
    }

    public void clear() {
        this.entries.clear();
    }

    /** Language code mapped to the text of its lang file (JSON). */
    public HashMap<String, String> getEntries() {
        HashMap<String, String> files = new HashMap<>();
        this.entries.forEach((lang, values) -> {
            JsonObject json = new JsonObject();
            values.forEach(json::addProperty);
            files.put(lang, json.toString());
        });
        return files;
    }
}
