/*
 * Holds one ping reply's delay, which starts at 0, and TTL, on top of the target address and
 * status kept by BasePingResult.
 */
package quatetia;

public class SinglePackagePingResult extends BasePingResult {
    protected float delay;

    protected int ttl;

    protected SinglePackagePingResult(String targetIp) {
        super(targetIp);
        this.delay = 0f;
    }

    public float getDelay() {
        return delay;
    }

    /**
     * Package-private and returns this, so code in the package can chain status updates.
     */
    SinglePackagePingResult setStatus(CommandStatus status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        return "SinglePackagePingResult{" +
                "delaiy=" + delay +
                ", TTL=" + ttl +
                ", targetIp='" + targetIp + '\'' +
                ", status=" + status +
                '}';
    }

    public int getTtl() {
        return ttl;
    }
}
