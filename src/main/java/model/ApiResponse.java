package model;

/**
 * One reply of the account and pay servers as ApiClient parses it: the status (1 for success), the
 * info code, the data and the optional message.
 */
public class ApiResponse {

    private int status;
    private int info;
    private Object data;
    private String msg = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
