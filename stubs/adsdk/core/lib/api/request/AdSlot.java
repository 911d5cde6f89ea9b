// Stand-in for the ad SDK's ad slot (an ad service, not rebuilt): the slot an ad was asked for.
package adsdk.core.lib.api.request;

public class AdSlot {
    public String slotId;

    public AdSlot(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public String toString() {
        return "AdSlot(" + slotId + ")";
    }
}
