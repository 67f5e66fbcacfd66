/*
 * Holds an IP and a time string, printed by toString as a brace-wrapped pair.
 */
package quatetia;

public class IpTimeRecord {

    private String ip;
    private String time;

    @Override
    public String toString() {
        return "{" + "ip:\"" + ip + "\",time:\""+ time + "\"}";
    }

    public String getTime() {
        return time;
    }

    public String getIp() {
        return ip;
    }

    public void setTime(String time) {
        // Removes every space, so "a b" becomes "ab". A null time throws.
        this.time = time.replace(" ", "");
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
