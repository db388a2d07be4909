// Stand-in for the ad library's banner size; the ad network is not rebuilt here.
package d.d.b.b.a;

public final class f_2 {
    public static final f_2 a = new f_2();
}
