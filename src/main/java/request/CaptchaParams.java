package request;

/**
 * The captcha ticket and rand a request carries, and the phone an SMS code goes to.
 */
public class CaptchaParams {

    private String phone = "";
    private String ticket = "";
    private String rand = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCaptchaTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVerifyTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCaptchaRand() {
        return rand;
    }

    public void setRand(String rand) {
        this.rand = rand;
    }

    public void setVerifyRand(String rand) {
        this.rand = rand;
    }
}
