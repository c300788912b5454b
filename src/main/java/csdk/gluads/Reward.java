/*
 * Immutable record of one granted reward, which serializes itself as JSON by writing its six
 * fields to a JSONStringer.
 */
package csdk.gluads;

import csdk.gluads.util.ISerializableJsonObject;
import csdk.gluads.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONStringer;

public class Reward
implements ISerializableJsonObject {
  public final String identifier;
  public final String placement;
  public final String mediationNetwork;
  public final String advertisementType;
  public final String item;
  public final int    amount;

  public Reward(String identifier, String placement, String mediationNetwork, String advertisementType, String item, int amount) {
    this.identifier        = identifier;
    this.placement         = placement;
    this.mediationNetwork  = mediationNetwork;
    this.advertisementType = advertisementType;
    this.item              = item;
    this.amount            = amount;
  }

  /**
   * Writes keys only, so the caller must already have opened a JSON object on the stringer. amount
   * is always written as a number, while the string fields go through JsonUtil.optKeyValue.
   */
  @Override
  public void write(JSONStringer json)
  throws JSONException {
    JsonUtil.optKeyValue(json, "identifier", this.identifier);
    JsonUtil.optKeyValue(json, "placement", this.placement);
    JsonUtil.optKeyValue(json, "mediationNetwork", this.mediationNetwork);
    JsonUtil.optKeyValue(json, "advertisementType", this.advertisementType);
    JsonUtil.optKeyValue(json, "item", this.item);
    json.key("amount")
            .value(this.amount);
  }

  /**
   * UnityMarshallingUtil.getReward uses this to hand the reward to Unity as a string.
   */
  public String toJson() {
    return JsonUtil.toJson(this);
  }

}
