// Stand-in for Audience Network's ad type, as its listeners receive it.
package com.facebook.ads;

public interface Ad {
}
