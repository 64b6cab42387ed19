// Stand-in for the rewarded ad service's callbacks (not rebuilt).
package base.ads;

public interface RewardCallback {

    void onRewarded();

    void onClosed();

    void onFailed();
}
