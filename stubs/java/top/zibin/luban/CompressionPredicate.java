// Stand-in for Luban's CompressionPredicate (top.zibin.luban): false hands the file on uncompressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
