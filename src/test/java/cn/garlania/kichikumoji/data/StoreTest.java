/*
 * Checks the local stores SendHistory, UserCollectPicture and UserCollectCollection: the history's
 * 160-entry cap, how the history reorders a picture that is sent again, and collect acting as an
 * add/remove toggle.
 */
package cn.garlania.kichikumoji.data;

import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.PictureItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The local stores; each new store object reads this run's storage, as the next start would.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Only the eid varies between calls, and the same link is passed twice. The tests rely on a
     * fresh object with an equal eid being matched by contains and by the history.
     */
    private static PictureItem picture(int eid) {
        String link = "http://127.0.0.1/img/pic/" + eid + ".png";
        return new PictureItem(eid, link, link, "2016-05-01");
    }

    @Test
    public void historyMovesResentPictureToEndAndKeepsNewest160() {
        SendHistory history = new SendHistory();
        for (int eid = 1; eid <= 161; eid++) {
            history.add(picture(eid));
        }
        // 161 adds against a cap of 160 drop exactly one entry, the oldest (eid 1), so eid 2 is
        // now first.
        assertEquals(160, history.get().size());
        assertEquals(2, history.get().get(0).getEid());

        // Before this add, eid 50 sat at index 48 (index = eid - 2). Resending it moves it to the
        // last index, 159, rather than adding a second copy. The size stays 160, and eid 51 shifts
        // down into index 48.
        history.add(picture(50));
        assertEquals(160, history.get().size());
        assertEquals(50, history.get().get(159).getEid());
        assertEquals(51, history.get().get(48).getEid());
    }

    @Test
    public void storesAreReadBackAtTheNextStart() {
        new SendHistory().add(picture(7));
        // collect returns true when it adds the item; the later false return marks a removal.
        assertTrue(new UserCollectPicture().collect(picture(8)));
        CollectionItem collection = new CollectionItem();
        collection.setTid(101);
        collection.setTitle("熊猫人斗图");
        collection.setThumlink("http://127.0.0.1/img/cover/101.png");
        assertTrue(new UserCollectCollection().collect(collection));

        assertEquals("http://127.0.0.1/img/pic/7.png", new SendHistory().get().get(0).getLink());
        UserCollectPicture pictures = new UserCollectPicture();
        assertTrue(pictures.contains(picture(8)));
        assertEquals("熊猫人斗图", new UserCollectCollection().get().get(0).getTitle());

        // a second collect takes it out, and that is kept too
        assertFalse(pictures.collect(picture(8)));
        assertFalse(new UserCollectPicture().contains(picture(8)));
    }
}
