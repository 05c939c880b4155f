package request;

public class AccountParams {
}
