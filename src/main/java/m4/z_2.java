package m4;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/** The data source factory of the video test: ExoPlayer's default one (HTTP and local); kind 0. */
public final class z_2 implements DataSource.Factory {
    private final DataSource.Factory factory;

    public z_2(Context context, int kind) {
        factory = new DefaultDataSource.Factory(context);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
