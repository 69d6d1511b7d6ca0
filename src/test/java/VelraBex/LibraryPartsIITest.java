/*
 * Unit tests for separate helpers used by the driver: a field resource that reports server and
 * node settings, a handler that collects errors while it walks response nodes, a configuration
 * wrapper that forwards progress events, ranged sequences, a relative date range, an LRU cache and
 * a map that keeps the first value stored for a key. Each test builds its object directly, without
 * a server or connection. Expected values are traced by hand in the comments below.
 */
package VelraBex;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.junit.Test;

public class LibraryPartsIITest {
   @Test
   public void aboutResourceFields() {
      ServerContext ctx = new ServerContext();
      ctx.settings.serialNumber = "SN1";
      ctx.settings.appRoot = "/app";
      AboutResource r = new AboutResource(ctx);
      // A child created for a pattern keeps that pattern and reads the same settings as its
      // parent.
      AboutResource c = (AboutResource)r.createChild("sno", true);
      assertEquals("sno", c.pattern);
      // Field names match in any case: SNO and sno, appbin and AppRoot all resolve.
      assertEquals("SN1", c.getValue("SNO", false));
      assertEquals("/app", r.getValue("AppRoot", false));
      // An unset setting gives an empty string, while an unknown field gives null.
      assertEquals("", r.getValue("appbin", false));
      assertEquals("jdbc", r.getValue("Env", false));
      // Node and cloud ids depend on the host, so the expectations are computed here instead of
      // fixed.
      String node = NodeInfo.getNodeId(), ec2 = CloudInfo.getInstanceId();
      assertEquals(node == null ? "" : node, r.getValue("NODEID", false));
      assertEquals(ec2, r.getValue("ec2instanceid", false));
      // With no instance id the derived node id is empty; otherwise it is the instance id passed
      // through NodeInfo.toNodeId.
      assertEquals(ec2 == null ? "" : NodeInfo.toNodeId(ec2), r.getValue("ec2NodeId", false));
      assertNull(r.getValue("other", false));
   }

   @Test
   public void errorCollectingHandlerCollects() throws Exception {
      List<Object> seen = new ArrayList<>();
      List<Exception> errors = new ArrayList<>();
      // The callback records every payload and throws for those starting with bad, so every thrown
      // error must land in errors and never escape.
      ErrorCollectingHandler h = new ErrorCollectingHandler((p, x) -> {
         seen.add(p);
         if(p.toString().startsWith("bad")) throw new IllegalStateException();
      }, errors, new HandlerContext());
      // Tree: root a has child bad1 and links to bad2, then c, then d, so a full walk visits five
      // nodes.
      ResponseNode root = new ResponseNode("a", new ResponseNode("bad1", null));
      ResponseNode n2 = new ResponseNode("bad2", null), n3 = new ResponseNode("c", null);
      root.setLink(new NodeLink(n2));
      n2.setLink(new NodeLink(n3));
      n3.setLink(new NodeLink(new ResponseNode("d", null)));
      // Of the five visits, bad1 and bad2 throw, so two errors are collected and the walk still
      // reaches c and d.
      h.handleResponse(root);
      assertEquals(List.of("a", "bad1", "bad2", "c", "d"), seen);
      assertEquals(2, errors.size());
      // Add and remove changes each pass their payload on once, raising the error count from 2 to
      // 4.
      h.handleChange(new AddChange("bad3"));
      h.handleChange(new RemoveChange("bad4"));
      assertEquals(4, errors.size());
      // Only the ValueNode side of a replace reaches the callback, so skip is never seen; bad5 and
      // bad6 take the count to 6.
      h.handleChange(new ReplaceChange(new ValueNode("bad5"), "skip"));
      h.handleChange(new ReplaceChange("skip", new ValueNode("bad6")));
      h.handleItem(new TypedItemNode(new ValueNode("i")));
      // A plain ItemNode is not passed on, while a TypedItemNode passes its inner value i.
      h.handleItem(new ItemNode("skip"));
      h.handleWrapped(new WrappedNode("w", null));
      assertEquals(List.of("a", "bad1", "bad2", "c", "d", "bad3", "bad4", "bad5", "bad6", "i", "w"), seen);
      assertEquals(6, errors.size());
   }

   @Test
   public void progressForwardingConfig() throws Exception {
      List<Object> got = new ArrayList<>();
      // The listener records the progress value and the event message, so the order of calls shows
      // up in got.
      ProgressForwardingConfig c = new ProgressForwardingConfig(new ProgressListener() {
         public void onProgress(int p, int max, boolean[] known) {
            got.add(p);
         }

         public void onEvent(int t, String m, String code, long p, String max, String why, String known) {
            got.add(m);
         }
      }, "*");
      // Setting a value with Name=value returns the new value, and a bare name reads it back in
      // any case.
      assertEquals("5", c.config("Timeout=5"));
      assertEquals("5", c.config("TIMEOUT"));
      try {
         c.config("ProductToken=x");
         fail();
      } catch (ComponentException e) {
         // ProductToken is refused with error code 202.
         assertEquals(202, e.getCode());
      }
      // Both calls are forwarded to the listener, giving 3 and then done.
      c.onProgress(3, 10, null);
      c.onEvent(1, "done", null, 10, null, null, null);
      assertEquals(List.of(3, "done"), got);
   }

   @Test
   public void rangedSequenceIterates() {
      // Sequence s holds a fixed item k and one range of three values.
      RangedSequence s = new RangedSequence(false, "t", null, null, null);
      s.addItem(new SequenceItem("k"));
      s.addItem(new RangeItem("a", "b", "c"));
      for(String v : new String[] {"a", "b", "c"}) {
         // Passing true restarts at the range's first value, and each later false call moves one
         // step on; each step yields k and then the current range value.
         Iterator<SequenceItem> it = s.nextIterator(v.equals("a")).iterator();
         assertEquals("k", it.next().getValue());
         assertEquals(v, it.next().getValue());
      }
      // After c the range is spent, so the next call gives null.
      assertNull(s.nextIterator(false));

      RangedSequence t = Sequence.create("t", null, false, null, null);
      // Two ranges of lengths 2 and 3: only two steps succeed before null, so iteration stops when
      // the shorter range ends.
      t.addItem(new RangeItem("x", "y"));
      t.addItem(new RangeItem(1, 2, 3));
      assertNotNull(t.nextIterator(true));
      assertNotNull(t.nextIterator(false));
      assertNull(t.nextIterator(false));
      GroupMap g = new GroupMap();
      // Registers a group for each sequence before finalizing.
      g.get(s);
      g.get(t);
      // Finalizing t rejects its own group and leaves the group of s untouched.
      t.finalizeGroups(g);
      assertFalse(g.get(s).isRejected());
      assertTrue(g.get(t).isRejected());
   }

   @Test
   public void nextNDaysRange() {
      NextNDaysDateRange r = new NextNDaysDateRange(new ExpressionContext(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
      // Seven days ahead: the start is today at midnight and the end is seven days later, also at
      // midnight.
      r.count = 7;
      LocalDate d = LocalDate.now();
      assertEquals(d + "T00:00:00", r.getStart().getValue());
      assertEquals(d.plusDays(7) + "T00:00:00", r.getEnd().getValue());
      // The end value is typed DATETIME, which matches the full ISO date-time format used to
      // render it.
      assertEquals(ValueType.DATETIME, r.getEnd().getType());
   }

   @Test
   public void lruCacheEvictsLeastRecent() throws Exception {
      // Capacity 2: after a and b, reading a makes b the least recent, so putting c evicts b.
      LruCache<String, Integer> c = new LruCache<>(2);
      c.put("a", 1);
      c.put("b", 2);
      c.get("a");
      c.put("c", 3);
      assertFalse(c.containsKey("b"));
      Integer[] out = new Integer[1];
      // tryGet writes the value into slot 0 of the given array and returns true only when the key
      // is present.
      assertTrue(c.tryGet("a", out));
      assertEquals(1, (int)out[0]);
      assertFalse(c.tryGet("b", out));
      try {
         // A plain get on a missing key throws instead of returning null.
         c.get("b");
         fail();
      } catch (ScriptLoadException e) {
         assertEquals("Invalid key.", e.getMessage());
      }
      try {
         // An empty output array is refused before any lookup.
         c.tryGet("a", new Integer[0]);
         fail();
      } catch (ScriptLoadException e) {
         assertEquals("No space to return value.", e.getMessage());
      }
   }

   @Test
   public void putIfAbsentMapKeepsFirst() {
      PutIfAbsentMap m = new PutIfAbsentMap(new StoreConfig());
      CacheValue v1 = new CacheValue() {}, v2 = new CacheValue() {};
      // Keys ignore case, so storing under T1 finds t1 already present and keeps v1.
      m.store(new CacheKey("t1"), v1);
      m.store(new CacheKey("T1"), v2);
      m.store(new CacheKey("t2"), v2);
      assertSame(v1, m.lookup(new CacheKey("t1")));
      // Evicting T2 removes t2 for the same reason; evicting with null clears every entry.
      m.evict(List.of(new CacheKey("T2")));
      assertNull(m.lookup(new CacheKey("t2")));
      m.evict(null);
      assertTrue(m.isEmpty());
   }
}
