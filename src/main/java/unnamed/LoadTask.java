package unnamed;

public interface LoadTask {

    void onNumber(double number);
    void onText(String stringA);
    void onFlag(boolean flagBool, String stringB);
    void onNumberFailed(double number);
    void onTextFailed(String stringC);
}
