/**
 * A loaded resource: its entries as byte arrays.
 */
public class Handler {

   public byte[][] data;

   public Handler(byte[][] data) {
      this.data = data;
   }
}
