// Stand-in for Glide 3's Volley integration, which no registry serves: a URL loader that fetches the
// image bytes through Volley's request queue (com.mcxiaoke.volley), as GlideConfiguration registers it.
package com.bumptech.glide.integration.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class VolleyUrlLoader implements ModelLoader<GlideUrl, InputStream> {

	private final RequestQueue queue;

	public VolleyUrlLoader(RequestQueue queue) {
		this.queue = queue;
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
		return new DataFetcher<InputStream>() {
			private volatile Request<byte[]> request;

			@Override
			public InputStream loadData(Priority priority) throws Exception {
				RequestFuture<byte[]> future = RequestFuture.newFuture();
				request = new Request<byte[]>(Request.Method.GET, url.toStringUrl(), future) {
					@Override
					protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
						return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
					}

					@Override
					protected void deliverResponse(byte[] bytes) {
						future.onResponse(bytes);
					}
				};
				future.setRequest(queue.add(request));
				return new ByteArrayInputStream(future.get());
			}

			@Override
			public void cleanup() {
			}

			@Override
			public String getId() {
				return url.getCacheKey();
			}

			@Override
			public void cancel() {
				Request<byte[]> r = request;
				if (r != null) {
					r.cancel();
				}
			}
		};
	}

	public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
		private final RequestQueue queue;

		public Factory(Context context) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}

		@Override
		public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
			return new VolleyUrlLoader(queue);
		}

		@Override
		public void teardown() {
		}
	}
}
