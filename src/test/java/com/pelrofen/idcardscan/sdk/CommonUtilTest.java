/*
 * Checks three CommonUtil helpers under Robolectric: the message text for init codes, the MD5 hex
 * of a byte array, and recursive deletion of a file or folder tree.
 */
package com.pelrofen.idcardscan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commentMsgNamesInitCodes() {
        assertEquals("初始化成功", CommonUtil.commentMsg(0));
        assertEquals("AppKEY错误", CommonUtil.commentMsg(102));
        // -1 maps to the same message as 102.
        assertEquals("AppKEY错误", CommonUtil.commentMsg(-1));
        assertEquals("网络错误", CommonUtil.commentMsg(204));
        // A code with no message gives null, not an empty string or a default text.
        assertNull(CommonUtil.commentMsg(999));
    }

    @Test
    public void stringMD5IsAStableUppercaseHexDigest() {
        String abc = CommonUtil.stringMD5("abc".getBytes(StandardCharsets.UTF_8));
        // 32 uppercase hex digits make up a 16-byte digest.
        assertTrue(abc, abc.matches("[0-9A-F]{32}"));
        assertEquals(abc, CommonUtil.stringMD5("abc".getBytes(StandardCharsets.UTF_8)));
        // A one-character change in the input must change the digest.
        assertNotEquals(abc, CommonUtil.stringMD5("abd".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void deleteAllRemovesAWholeTree() throws IOException {
        File root = tmp.newFolder("root");
        File inner = new File(root, "a/b");
        assertTrue(inner.mkdirs());
        Files.write(new File(inner, "f.txt").toPath(), new byte[] {1});
        Files.write(new File(root, "g.txt").toPath(), new byte[] {2});
        // An empty folder is part of the tree, so deletion must cope with folders that have no
        // children.
        new File(root, "empty").mkdir();

        CommonUtil.deleteAll(root);
        assertFalse(root.exists());

        // A null argument must return without throwing.
        CommonUtil.deleteAll(null);

        File plain = tmp.newFile("plain.txt");
        // A plain file, not only a folder, is removed.
        CommonUtil.deleteAll(plain);
        assertFalse(plain.exists());
    }
}
