package request;

public class OpenLoginRequest {
}
