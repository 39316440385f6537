// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource, not the library.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {}
}
