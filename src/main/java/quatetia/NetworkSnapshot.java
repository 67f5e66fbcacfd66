/*
 * Wraps a platform NetworkInfo with a NetworkStatus derived from it, a metered flag and a settable
 * signal strength.
 */
package quatetia;

import android.net.NetworkInfo;

public class NetworkSnapshot {
    private NetworkInfo sysNetInfo;    // 系统变量
    private NetworkStatus netStatus;
    private int signalStrength;
    private String currentIp;
    /**
     * Stored as 1 for metered and 0 otherwise.
     */
    private int metered;

    /**
     * signalStrength stays 0 until setSignalStrength is called.
     */
    public NetworkSnapshot(NetworkInfo networkInfo, boolean metered) {
        this.sysNetInfo = networkInfo;
        this.netStatus = NetworkStatus.from(networkInfo);
        this.metered = metered ? 1 : 0;

    }

    @Override
    public String toString() {
        // The label printed here differs from the class name.
        return "UCNetworkInfo{" +
                "sysNetInfo=" + sysNetInfo +
                ", netStatus=" + netStatus +
                ", signalStrength=" + signalStrength +
                ", currentIp='" + currentIp + '\'' +
                ", isMetered=" + metered +
                '}';
    }

    public NetworkStatus getNetStatus() {
        return netStatus;
    }

    public NetworkInfo getSysNetInfo() {
        return sysNetInfo;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getMetered() {
        return metered;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

}
