// Stand-in for AndroidX's result contract that asks for one permission and answers whether it was granted.
package androidx.fragment.app;

public class RequestPermissionContract {}
