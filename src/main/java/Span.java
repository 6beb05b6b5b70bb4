/**
 * A short vector: texts as characters, or numbers such as the cells of a path.
 */
public class Span {

   public short[] data;
   public int length;

   public Span(int capacity) {
      this.data = new short[capacity];
   }

   /**
    * The decimal digits of number, as characters.
    */
   public Span(int number, int capacity) {
      this(capacity);
      String digits = Integer.toString(number);

      for (int i = 0; i < digits.length(); ++i) {
         this.add((short) digits.charAt(i));
      }
   }

   /**
    * A copy of span with room for extra more.
    */
   public Span(Span span, int extra) {
      this(span.length + extra);
      Engine.copySpan(span, this);
   }

   /**
    * Appends value, growing when the span is full.
    */
   public void add(short value) {
      if (this.length == this.data.length) {
         this.data = java.util.Arrays.copyOf(this.data, this.length * 2 + 1);
      }

      this.data[this.length++] = value;
   }
}
