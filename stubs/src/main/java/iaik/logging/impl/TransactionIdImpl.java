// Stand-in for the maker's iaik.logging.impl.TransactionIdImpl: names the transaction a PKI call belongs to.
package iaik.logging.impl;

public class TransactionIdImpl {

  private final String id_;

  public TransactionIdImpl(String id) {
    id_ = id;
  }

  public String toString() {
    return id_;
  }
}
