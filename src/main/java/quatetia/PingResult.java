/*
 * Holds one ping run: the target, an optional local IP, a timestamp and the per-packet results.
 * The loss, latency and ttl getters all treat a packet as successful only when it is non-null, has
 * status CMD_STATUS_SUCCESSFUL and a non-zero delay.
 */
package quatetia;

import java.util.ArrayList;
import java.util.List;

/**
 * Ping命令结果,包含所有的Ping包自己和总的统计结果
 */
public class PingResult {
    private String targetIp;
    private String localIp;
    private List<SinglePackagePingResult> pingPackages;
    private long timestamp;

    protected PingResult(String targetIp, long timestamp) {
        this.targetIp = targetIp;
        this.timestamp = timestamp;
        pingPackages = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "PingResult{" +
                "targetIp='" + targetIp + '\'' +
                ", pingPackages=" + pingPackages +
                ", timestamp=" + timestamp +
                ", localIp='" + localIp + '\'' +
                '}';
    }

    public long getTimestamp() {
        return timestamp;
    }


    /**
     * Returns the ttl of the first successful packet, or 0 when there is none.
     */
    public int getFirstSuccessfulLocalIp(){
        for(SinglePackagePingResult ping:pingPackages){
            if(null != ping && ping.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL && ping.delay != 0){
                return ping.ttl;
            }
        }
        return 0;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getLossPercent(){
        float total = pingPackages.size();
        int lostTotal = 0;
        for(SinglePackagePingResult ping:pingPackages){
            if(null != ping && ping.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL && ping.delay != 0){
                continue;
            }
            lostTotal ++;
        }

        // For example, four packets with one lost gives round(0.25*100)=25. An empty list gives
        // 0/0, which is NaN, and Math.round(NaN) returns 0.
        return Math.round(((float)lostTotal/total)*100);
    }

    public String getTargetIp() {
        return targetIp;
    }

    public List<SinglePackagePingResult> getPingPackages() {
        return pingPackages;
    }

    public int getAverageLatency(){
        float total = 0f;
        int cnt = 0;
        for(SinglePackagePingResult ping:pingPackages){
            if(null != ping && ping.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL){
                if(ping.delay == 0){
                    continue;
                }
                cnt ++;
                total += ping.delay;
            }
        }

        // With no successful packets, 0f/0 is NaN and the result rounds to 0. Delays of 10 and 15
        // give 12.5, which rounds to 13.
        float averageLatency = total/cnt;
        return Math.round(averageLatency);
    }

    /**
     * Null clears the list. Otherwise packets are appended to any already held rather than
     * replacing them. Returns this so calls can be chained.
     */
    PingResult setPingPackages(List<SinglePackagePingResult> pingPackages) {
        if (null == pingPackages) {
            this.pingPackages.clear();
        }else{
            this.pingPackages.addAll(pingPackages);
        }

        return this;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

}
