package quatetia;

/**
 * The store's currency code and amount for one product; both empty when there is no price.
 */
public interface CurrencyCallback {

    void onCurrencyResult(String currencyCode, String amount);
}
