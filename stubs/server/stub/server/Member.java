/*
 * Stand-in for the app's trading server: a member as the server keeps it in memory.
 */
package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Member {
    public String memberId;
    /** 11 digits; the key of TradeServer.members. null for a member with only a Weibo account (LoginOps). */
    public String mobile;
    /** sha256(clear pay password) as lowercase hex, as the server keeps it. */
    public String payPwd;
    public String idCard;
    public String realName;
    public String nickname;
    public String weiboUid;
    public String headUrl;
    public BigDecimal balance = BigDecimal.ZERO;
    public BigDecimal profit = BigDecimal.ZERO;
    /** Account flow records. */
    public List<Map<String, Object>> flows = new ArrayList<>();
    /** Withdrawal bank cards (MoneyOps). */
    public List<Map<String, Object>> cards = new ArrayList<>();
    /** Top-up orders, left unpaid by the payment channel (MoneyOps). */
    public List<Map<String, Object>> deposits = new ArrayList<>();

    public Member(String memberId, String mobile) {
        this.memberId = memberId;
        this.mobile = mobile;
    }
}
