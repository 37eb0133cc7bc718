/*
 * An unset domain stays null here, so shouldInterceptRequest throws NullPointerException; the
 * library falls back to its own default domain.
 */
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.webkit's WebViewAssetLoader, which is not served here: the members that
 * Cordova's SystemWebViewClient calls. A request to the loader's domain (https, or http when
 * allowed) goes to the handler whose path prefix matches, with the rest of the path.
 */
public final class WebViewAssetLoader {

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final String domain;
    private final boolean httpAllowed;
    private final List<String> prefixes;
    private final List<PathHandler> handlers;

    private WebViewAssetLoader(Builder builder) {
        domain = builder.domain;
        httpAllowed = builder.httpAllowed;
        prefixes = builder.prefixes;
        handlers = builder.handlers;
    }

    public WebResourceResponse shouldInterceptRequest(Uri url) {
        boolean schemeMatches = "https".equals(url.getScheme())
                || (httpAllowed && "http".equals(url.getScheme()));
        if (!schemeMatches || !domain.equals(url.getAuthority()) || url.getPath() == null) {
            return null;
        }
        for (int i = 0; i < prefixes.size(); i++) {
            if (url.getPath().startsWith(prefixes.get(i))) {
                WebResourceResponse response = handlers.get(i).handle(url.getPath().substring(prefixes.get(i).length()));
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    public static final class Builder {
        private String domain;
        private boolean httpAllowed;
        private final List<String> prefixes = new ArrayList<>();
        private final List<PathHandler> handlers = new ArrayList<>();

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setHttpAllowed(boolean httpAllowed) {
            this.httpAllowed = httpAllowed;
            return this;
        }

        /**
         * Takes any prefix, unlike the library, which throws IllegalArgumentException unless the
         * path starts and ends with a slash.
         */
        public Builder addPathHandler(String path, PathHandler handler) {
            prefixes.add(path);
            handlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(this);
        }
    }
}
