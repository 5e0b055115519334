/*
 * Round-trips a deep link through the stub server. createLinkWithName posts a promo link named
 * Summer with one advanced setting. The returned link URL is then wrapped in a VIEW intent and
 * resolved by getByVanityLinkCmd. Results are stored in AtomicReferences that waitFor polls until
 * each callback has delivered.
 */
package com.fendavan.sdk.links;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fendavan.sdk.SdkTestSupport;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoLinksTest {

    @Test
    public void createdLinkOpensByItsVanityUrl() {
        StubServer s = SdkTestSupport.startSdk();
        AtomicReference<ResponseCreateLink> made = new AtomicReference<>();
        AtomicReference<ResponseVanityLink> opened = new AtomicReference<>();
        // The map becomes the advancedSettings object of the request body, which the test matches
        // below as serialized JSON.
        RokoLinks.createLinkWithName("Summer", RokoLinkType.PROMO, null, null, "SAVE10", Collections.singletonMap("ttl", "30"), new RokoLinks.CallbackCreateLink() {
            public void success(ResponseCreateLink r) { made.set(r); }

            // Failures are ignored and leave the reference null, so the waitFor below does not
            // succeed.
            public void failure(String error) { }
        });
        waitFor(() -> made.get() != null);
        assertEquals("Summer", made.get().data.name);
        assertTrue(s.requests().stream().anyMatch(r -> r.contains("\"advancedSettings\":{\"ttl\":\"30\"}")));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(made.get().data.link));
        RokoLinks.getByVanityLinkCmd(RuntimeEnvironment.getApplication(), open, new RokoLinks.CallbackVanityLink() {
            public void success(ResponseVanityLink r) { opened.set(r); }

            public void failure(String error) { }
        });
        waitFor(() -> opened.get() != null);
        // Resolving the vanity URL must return the object the create call made, with its type in
        // lower case and the channel the stub assigns.
        assertEquals(made.get().data.objectId, opened.get().data.objectId);
        assertEquals("promo", opened.get().data.linkType);
        assertEquals("mail", opened.get().data.channel.name);
        // Opening the link also reports a DeepLink.Opened event carrying the link name.
        waitFor(() -> s.requests().stream().anyMatch(r -> r.contains("_ROKO.DeepLink.Opened") && r.contains("\"linkName\":\"Summer\"")));
    }
}
