// Stand-in for AndroidX's result contract; kind 2 asks for one permission and answers whether it was granted.
package androidx.fragment.app;

public class I_2 {

    public I_2(int kind) {}
}
