/*
 * Orders model override entries by their predicate's custom_model_data, ascending. An entry
 * without that key counts as -100, so it sorts first. Any exception, such as a missing
 * "predicate", is printed and the two entries are treated as equal.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import java.util.Comparator;

public class OverrideComparator implements Comparator {
    public int compareOverrides(JSONObject override1, JSONObject override2) {
        try {
            int id1 = -100;
            int id2 = -100;
            if (override1.getJSONObject("predicate").containsKey("custom_model_data"))
                id1 = override1.getJSONObject("predicate").getInteger("custom_model_data");

            if (override2.getJSONObject("predicate").containsKey("custom_model_data"))
                id2 = override2.getJSONObject("predicate").getInteger("custom_model_data");

            return Integer.compare(id1, id2);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareOverrides((JSONObject) o1, (JSONObject) o2);
    }
}
