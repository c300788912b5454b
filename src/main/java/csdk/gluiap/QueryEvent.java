package csdk.gluiap;

import java.util.List;

/**
 * A null list means the query failed (see error); an empty list means there is nothing.
 */
public class QueryEvent {
    public final List<InAppPurchaseProduct> products;
    public final Throwable error;

    /**
     * Both are stored as given; nothing here requires exactly one of products and error.
     */
    public QueryEvent(List<InAppPurchaseProduct> products, Throwable error) {
        this.products = products;
        this.error = error;
    }
}
