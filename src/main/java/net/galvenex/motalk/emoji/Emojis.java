/*
 * Maps emoji code points to drawable resource ids and turns text into an Editable in which each
 * known code point is drawn as an image span. The static block fills five category tables once,
 * when the class is initialized, and registers them in pages under keys 1 to 5, after the
 * initially empty recents table under key 0. getEditableFromString walks a string one code point
 * at a time and asks getDrawableResourceId for a resource id. It then either calls
 * appendToEditable to add the character with an EmojiImageSpan or appends it as plain text.
 * getDrawableResourceId searches the tables in key order, so the first table holding a code point
 * decides its image.
 */
package net.galvenex.motalk.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.util.SparseArray;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Scaler;

/**
 * The list of supported emoticons for MoTalk, as well as a number of utility
 * methods.
 */
public class Emojis {

    /**
     * Base size of an emoji image before scaling. appendToEditable passes it through Scaler and
     * uses the truncated result as both the width and the height of the drawable bounds, so every
     * inserted image is square whatever the drawable's own shape.
     */
    public static final float TEXT_SIZE = 40;

    /**
     * Table stored under page key 0, so getDrawableResourceId consults it before every category
     * table. Nothing in this class adds to it, so it starts empty. Being protected and static, it
     * is one shared instance that code in the same package or in subclasses can reach. Any code
     * point it holds resolves to the resource id stored here rather than to the one in a category
     * table.
     */
    protected static final EmojiSparseArray recents = new EmojiSparseArray();

    /**
     * Category tables, each mapping a code point to a drawable resource id. They are private and
     * filled only by the static block. After class initialization they are reachable from outside
     * only through pages and the lookup methods.
     */
    private static final EmojiSparseArray
            people = new EmojiSparseArray(),
            nature = new EmojiSparseArray(),
            objects = new EmojiSparseArray(),
            places = new EmojiSparseArray(),
            symbols = new EmojiSparseArray();

    /**
     * Registry of all tables keyed by page number. getDrawableResourceId loops page from 0 to
     * size() - 1 and fetches each table with get(page), so every table is reached only while the
     * keys stay contiguous from 0. With keys 0 to 5 plus 7, size is 7, the loop asks for key 6 and
     * gets null, and the table under 7 is never searched.
     */
    public static final SparseArray<EmojiSparseArray> pages = new SparseArray<>();

    static {
        // Recents goes in first, under key 0, so lookups prefer it. Storing the references before
        // the tables are filled works because the same objects are filled below, and the whole
        // static block finishes before any method of the class can run.
        pages.put(0, recents);
        // Keys 1 to 5 set the order in which the category tables are searched after recents; a
        // code point placed in two of them would always resolve through the lower key.
        pages.put(1, people);
        pages.put(2, nature);
        pages.put(3, objects);
        pages.put(4, places);
        pages.put(5, symbols);

        // People table, page key 1. Keys are Unicode code points, not UTF-16 chars. Values above
        // 0xFFFF, such as 0x1F604, take two chars in a Java String, so appendToEditable and
        // getEditableFromString size everything with Character.charCount. Each value is the
        // generated id of the drawable whose name repeats the same hex digits after emoji_u.
        people.put(0x1F604, R.drawable.emoji_u1f604);
        people.put(0x1F603, R.drawable.emoji_u1f603);
        people.put(0x1F600, R.drawable.emoji_u1f600);
        people.put(0x1F60A, R.drawable.emoji_u1f60a);
        // A code point below 0x10000, so it is one char in a String and its span covers a single
        // char: appended to an editable of length 5, 0x263A gives a span from 5 to 6.
        people.put(0x263A, R.drawable.emoji_u263a);
        people.put(0x1F609, R.drawable.emoji_u1f609);
        people.put(0x1F60D, R.drawable.emoji_u1f60d);
        people.put(0x1F618, R.drawable.emoji_u1f618);
        people.put(0x1F61A, R.drawable.emoji_u1f61a);
        people.put(0x1F617, R.drawable.emoji_u1f617);
        people.put(0x1F619, R.drawable.emoji_u1f619);
        people.put(0x1F61C, R.drawable.emoji_u1f61c);
        people.put(0x1F61D, R.drawable.emoji_u1f61d);
        people.put(0x1F61B, R.drawable.emoji_u1f61b);
        people.put(0x1F633, R.drawable.emoji_u1f633);
        people.put(0x1F601, R.drawable.emoji_u1f601);
        people.put(0x1F614, R.drawable.emoji_u1f614);
        people.put(0x1F60C, R.drawable.emoji_u1f60c);
        people.put(0x1F612, R.drawable.emoji_u1f612);
        people.put(0x1F61E, R.drawable.emoji_u1f61e);
        people.put(0x1F623, R.drawable.emoji_u1f623);
        people.put(0x1F622, R.drawable.emoji_u1f622);
        people.put(0x1F602, R.drawable.emoji_u1f602);
        people.put(0x1F62D, R.drawable.emoji_u1f62d);
        people.put(0x1F62A, R.drawable.emoji_u1f62a);
        people.put(0x1F625, R.drawable.emoji_u1f625);
        people.put(0x1F630, R.drawable.emoji_u1f630);
        people.put(0x1F605, R.drawable.emoji_u1f605);
        people.put(0x1F613, R.drawable.emoji_u1f613);
        people.put(0x1F629, R.drawable.emoji_u1f629);
        people.put(0x1F62B, R.drawable.emoji_u1f62b);
        people.put(0x1F628, R.drawable.emoji_u1f628);
        people.put(0x1F631, R.drawable.emoji_u1f631);
        people.put(0x1F620, R.drawable.emoji_u1f620);
        people.put(0x1F621, R.drawable.emoji_u1f621);
        people.put(0x1F624, R.drawable.emoji_u1f624);
        people.put(0x1F616, R.drawable.emoji_u1f616);
        people.put(0x1F606, R.drawable.emoji_u1f606);
        people.put(0x1F60B, R.drawable.emoji_u1f60b);
        people.put(0x1F637, R.drawable.emoji_u1f637);
        people.put(0x1F60E, R.drawable.emoji_u1f60e);
        people.put(0x1F634, R.drawable.emoji_u1f634);
        people.put(0x1F635, R.drawable.emoji_u1f635);
        people.put(0x1F632, R.drawable.emoji_u1f632);
        people.put(0x1F61F, R.drawable.emoji_u1f61f);
        people.put(0x1F626, R.drawable.emoji_u1f626);
        people.put(0x1F627, R.drawable.emoji_u1f627);
        people.put(0x1F608, R.drawable.emoji_u1f608);
        people.put(0x1F47F, R.drawable.emoji_u1f47f);
        people.put(0x1F62E, R.drawable.emoji_u1f62e);
        people.put(0x1F62C, R.drawable.emoji_u1f62c);
        people.put(0x1F610, R.drawable.emoji_u1f610);
        people.put(0x1F615, R.drawable.emoji_u1f615);
        people.put(0x1F62F, R.drawable.emoji_u1f62f);
        people.put(0x1F636, R.drawable.emoji_u1f636);
        people.put(0x1F607, R.drawable.emoji_u1f607);
        people.put(0x1F60F, R.drawable.emoji_u1f60f);
        people.put(0x1F611, R.drawable.emoji_u1f611);
        people.put(0x1F472, R.drawable.emoji_u1f472);
        people.put(0x1F473, R.drawable.emoji_u1f473);
        people.put(0x1F46E, R.drawable.emoji_u1f46e);
        people.put(0x1F477, R.drawable.emoji_u1f477);
        people.put(0x1F482, R.drawable.emoji_u1f482);
        people.put(0x1F476, R.drawable.emoji_u1f476);
        people.put(0x1F466, R.drawable.emoji_u1f466);
        people.put(0x1F467, R.drawable.emoji_u1f467);
        people.put(0x1F468, R.drawable.emoji_u1f468);
        people.put(0x1F469, R.drawable.emoji_u1f469);
        people.put(0x1F474, R.drawable.emoji_u1f474);
        people.put(0x1F475, R.drawable.emoji_u1f475);
        people.put(0x1F471, R.drawable.emoji_u1f471);
        people.put(0x1F47C, R.drawable.emoji_u1f47c);
        people.put(0x1F478, R.drawable.emoji_u1f478);
        people.put(0x1F63A, R.drawable.emoji_u1f63a);
        people.put(0x1F638, R.drawable.emoji_u1f638);
        people.put(0x1F63B, R.drawable.emoji_u1f63b);
        people.put(0x1F63D, R.drawable.emoji_u1f63d);
        people.put(0x1F63C, R.drawable.emoji_u1f63c);
        people.put(0x1F640, R.drawable.emoji_u1f640);
        people.put(0x1F63F, R.drawable.emoji_u1f63f);
        people.put(0x1F639, R.drawable.emoji_u1f639);
        people.put(0x1F63E, R.drawable.emoji_u1f63e);
        people.put(0x1F479, R.drawable.emoji_u1f479);
        people.put(0x1F47A, R.drawable.emoji_u1f47a);
        people.put(0x1F648, R.drawable.emoji_u1f648);
        people.put(0x1F649, R.drawable.emoji_u1f649);
        people.put(0x1F64A, R.drawable.emoji_u1f64a);
        people.put(0x1F480, R.drawable.emoji_u1f480);
        people.put(0x1F47D, R.drawable.emoji_u1f47d);
        people.put(0x1F4A9, R.drawable.emoji_u1f4a9);
        people.put(0x1F525, R.drawable.emoji_u1f525);
        // 0x2728 is likewise one char, while its neighbour 0x1F31F needs a surrogate pair; mixing
        // both sizes in one table works because every length is taken from the code point itself,
        // never assumed.
        people.put(0x2728, R.drawable.emoji_u2728);
        people.put(0x1F31F, R.drawable.emoji_u1f31f);
        people.put(0x1F4AB, R.drawable.emoji_u1f4ab);
        people.put(0x1F4A5, R.drawable.emoji_u1f4a5);
        people.put(0x1F4A2, R.drawable.emoji_u1f4a2);
        people.put(0x1F4A6, R.drawable.emoji_u1f4a6);
        people.put(0x1F4A7, R.drawable.emoji_u1f4a7);
        people.put(0x1F4A4, R.drawable.emoji_u1f4a4);
        people.put(0x1F4A8, R.drawable.emoji_u1f4a8);
        people.put(0x1F442, R.drawable.emoji_u1f442);
        people.put(0x1F440, R.drawable.emoji_u1f440);
        people.put(0x1F443, R.drawable.emoji_u1f443);
        people.put(0x1F445, R.drawable.emoji_u1f445);
        people.put(0x1F444, R.drawable.emoji_u1f444);
        people.put(0x1F44D, R.drawable.emoji_u1f44d);
        people.put(0x1F44E, R.drawable.emoji_u1f44e);
        people.put(0x1F44C, R.drawable.emoji_u1f44c);
        people.put(0x1F44A, R.drawable.emoji_u1f44a);
        // 0x270A, 0x270C and 0x270B below are one char each, so getEditableFromString advances its
        // index by one after reading any of them.
        people.put(0x270A, R.drawable.emoji_u270a);
        people.put(0x270C, R.drawable.emoji_u270c);
        people.put(0x1F44B, R.drawable.emoji_u1f44b);
        people.put(0x270B, R.drawable.emoji_u270b);
        people.put(0x1F450, R.drawable.emoji_u1f450);
        people.put(0x1F446, R.drawable.emoji_u1f446);
        people.put(0x1F447, R.drawable.emoji_u1f447);
        people.put(0x1F449, R.drawable.emoji_u1f449);
        people.put(0x1F448, R.drawable.emoji_u1f448);
        people.put(0x1F64C, R.drawable.emoji_u1f64c);
        people.put(0x1F64F, R.drawable.emoji_u1f64f);
        // 0x261D is one more value below 0x10000 inside a run of two-char values.
        people.put(0x261D, R.drawable.emoji_u261d);
        people.put(0x1F44F, R.drawable.emoji_u1f44f);
        people.put(0x1F4AA, R.drawable.emoji_u1f4aa);
        people.put(0x1F6B6, R.drawable.emoji_u1f6b6);
        people.put(0x1F3C3, R.drawable.emoji_u1f3c3);
        people.put(0x1F483, R.drawable.emoji_u1f483);
        people.put(0x1F46B, R.drawable.emoji_u1f46b);
        people.put(0x1F46A, R.drawable.emoji_u1f46a);
        people.put(0x1F46C, R.drawable.emoji_u1f46c);
        people.put(0x1F46D, R.drawable.emoji_u1f46d);
        people.put(0x1F48F, R.drawable.emoji_u1f48f);
        people.put(0x1F491, R.drawable.emoji_u1f491);
        people.put(0x1F46F, R.drawable.emoji_u1f46f);
        people.put(0x1F646, R.drawable.emoji_u1f646);
        people.put(0x1F645, R.drawable.emoji_u1f645);
        people.put(0x1F481, R.drawable.emoji_u1f481);
        people.put(0x1F64B, R.drawable.emoji_u1f64b);
        people.put(0x1F486, R.drawable.emoji_u1f486);
        people.put(0x1F487, R.drawable.emoji_u1f487);
        people.put(0x1F485, R.drawable.emoji_u1f485);
        people.put(0x1F470, R.drawable.emoji_u1f470);
        people.put(0x1F64E, R.drawable.emoji_u1f64e);
        people.put(0x1F64D, R.drawable.emoji_u1f64d);
        people.put(0x1F647, R.drawable.emoji_u1f647);
        people.put(0x1F3A9, R.drawable.emoji_u1f3a9);
        people.put(0x1F451, R.drawable.emoji_u1f451);
        people.put(0x1F452, R.drawable.emoji_u1f452);
        people.put(0x1F45F, R.drawable.emoji_u1f45f);
        people.put(0x1F45E, R.drawable.emoji_u1f45e);
        people.put(0x1F461, R.drawable.emoji_u1f461);
        people.put(0x1F460, R.drawable.emoji_u1f460);
        people.put(0x1F462, R.drawable.emoji_u1f462);
        people.put(0x1F455, R.drawable.emoji_u1f455);
        people.put(0x1F454, R.drawable.emoji_u1f454);
        people.put(0x1F45A, R.drawable.emoji_u1f45a);
        people.put(0x1F457, R.drawable.emoji_u1f457);
        people.put(0x1F3BD, R.drawable.emoji_u1f3bd);
        people.put(0x1F456, R.drawable.emoji_u1f456);
        people.put(0x1F458, R.drawable.emoji_u1f458);
        people.put(0x1F459, R.drawable.emoji_u1f459);
        people.put(0x1F4BC, R.drawable.emoji_u1f4bc);
        people.put(0x1F45C, R.drawable.emoji_u1f45c);
        people.put(0x1F45D, R.drawable.emoji_u1f45d);
        people.put(0x1F45B, R.drawable.emoji_u1f45b);
        people.put(0x1F453, R.drawable.emoji_u1f453);
        people.put(0x1F380, R.drawable.emoji_u1f380);
        people.put(0x1F302, R.drawable.emoji_u1f302);
        people.put(0x1F484, R.drawable.emoji_u1f484);
        people.put(0x1F49B, R.drawable.emoji_u1f49b);
        people.put(0x1F499, R.drawable.emoji_u1f499);
        people.put(0x1F49C, R.drawable.emoji_u1f49c);
        people.put(0x1F49A, R.drawable.emoji_u1f49a);
        people.put(0x2764, R.drawable.emoji_u2764);
        people.put(0x1F494, R.drawable.emoji_u1f494);
        people.put(0x1F497, R.drawable.emoji_u1f497);
        people.put(0x1F493, R.drawable.emoji_u1f493);
        people.put(0x1F495, R.drawable.emoji_u1f495);
        people.put(0x1F496, R.drawable.emoji_u1f496);
        people.put(0x1F49E, R.drawable.emoji_u1f49e);
        people.put(0x1F498, R.drawable.emoji_u1f498);
        people.put(0x1F48C, R.drawable.emoji_u1f48c);
        people.put(0x1F48B, R.drawable.emoji_u1f48b);
        people.put(0x1F48D, R.drawable.emoji_u1f48d);
        people.put(0x1F48E, R.drawable.emoji_u1f48e);
        people.put(0x1F464, R.drawable.emoji_u1f464);
        people.put(0x1F465, R.drawable.emoji_u1f465);
        people.put(0x1F4AC, R.drawable.emoji_u1f4ac);
        people.put(0x1F463, R.drawable.emoji_u1f463);
        people.put(0x1F4AD, R.drawable.emoji_u1f4ad);

        // Nature table, page key 2. As in every table, a key must be a valid code point, because
        // Character.toChars in appendToEditable throws IllegalArgumentException for values outside
        // 0 to 0x10FFFF.
        nature.put(0x1F436, R.drawable.emoji_u1f436);
        nature.put(0x1F43A, R.drawable.emoji_u1f43a);
        nature.put(0x1F431, R.drawable.emoji_u1f431);
        nature.put(0x1F42D, R.drawable.emoji_u1f42d);
        nature.put(0x1F439, R.drawable.emoji_u1f439);
        nature.put(0x1F430, R.drawable.emoji_u1f430);
        nature.put(0x1F438, R.drawable.emoji_u1f438);
        nature.put(0x1F42F, R.drawable.emoji_u1f42f);
        nature.put(0x1F428, R.drawable.emoji_u1f428);
        nature.put(0x1F43B, R.drawable.emoji_u1f43b);
        nature.put(0x1F437, R.drawable.emoji_u1f437);
        nature.put(0x1F43D, R.drawable.emoji_u1f43d);
        nature.put(0x1F42E, R.drawable.emoji_u1f42e);
        nature.put(0x1F417, R.drawable.emoji_u1f417);
        nature.put(0x1F435, R.drawable.emoji_u1f435);
        nature.put(0x1F412, R.drawable.emoji_u1f412);
        nature.put(0x1F434, R.drawable.emoji_u1f434);
        nature.put(0x1F411, R.drawable.emoji_u1f411);
        nature.put(0x1F418, R.drawable.emoji_u1f418);
        nature.put(0x1F43C, R.drawable.emoji_u1f43c);
        nature.put(0x1F427, R.drawable.emoji_u1f427);
        nature.put(0x1F426, R.drawable.emoji_u1f426);
        nature.put(0x1F424, R.drawable.emoji_u1f424);
        nature.put(0x1F425, R.drawable.emoji_u1f425);
        nature.put(0x1F423, R.drawable.emoji_u1f423);
        nature.put(0x1F414, R.drawable.emoji_u1f414);
        nature.put(0x1F40D, R.drawable.emoji_u1f40d);
        nature.put(0x1F422, R.drawable.emoji_u1f422);
        nature.put(0x1F41B, R.drawable.emoji_u1f41b);
        nature.put(0x1F41D, R.drawable.emoji_u1f41d);
        nature.put(0x1F41C, R.drawable.emoji_u1f41c);
        nature.put(0x1F41E, R.drawable.emoji_u1f41e);
        nature.put(0x1F40C, R.drawable.emoji_u1f40c);
        nature.put(0x1F419, R.drawable.emoji_u1f419);
        nature.put(0x1F41A, R.drawable.emoji_u1f41a);
        nature.put(0x1F420, R.drawable.emoji_u1f420);
        nature.put(0x1F41F, R.drawable.emoji_u1f41f);
        nature.put(0x1F42C, R.drawable.emoji_u1f42c);
        nature.put(0x1F433, R.drawable.emoji_u1f433);
        nature.put(0x1F40B, R.drawable.emoji_u1f40b);
        nature.put(0x1F404, R.drawable.emoji_u1f404);
        nature.put(0x1F40F, R.drawable.emoji_u1f40f);
        nature.put(0x1F400, R.drawable.emoji_u1f400);
        nature.put(0x1F403, R.drawable.emoji_u1f403);
        nature.put(0x1F405, R.drawable.emoji_u1f405);
        nature.put(0x1F407, R.drawable.emoji_u1f407);
        nature.put(0x1F409, R.drawable.emoji_u1f409);
        nature.put(0x1F40E, R.drawable.emoji_u1f40e);
        nature.put(0x1F410, R.drawable.emoji_u1f410);
        nature.put(0x1F413, R.drawable.emoji_u1f413);
        nature.put(0x1F415, R.drawable.emoji_u1f415);
        nature.put(0x1F416, R.drawable.emoji_u1f416);
        nature.put(0x1F401, R.drawable.emoji_u1f401);
        nature.put(0x1F402, R.drawable.emoji_u1f402);
        nature.put(0x1F432, R.drawable.emoji_u1f432);
        nature.put(0x1F421, R.drawable.emoji_u1f421);
        nature.put(0x1F40A, R.drawable.emoji_u1f40a);
        nature.put(0x1F42B, R.drawable.emoji_u1f42b);
        nature.put(0x1F42A, R.drawable.emoji_u1f42a);
        nature.put(0x1F406, R.drawable.emoji_u1f406);
        nature.put(0x1F408, R.drawable.emoji_u1f408);
        nature.put(0x1F429, R.drawable.emoji_u1f429);
        nature.put(0x1F43E, R.drawable.emoji_u1f43e);
        nature.put(0x1F490, R.drawable.emoji_u1f490);
        nature.put(0x1F338, R.drawable.emoji_u1f338);
        nature.put(0x1F337, R.drawable.emoji_u1f337);
        nature.put(0x1F340, R.drawable.emoji_u1f340);
        nature.put(0x1F339, R.drawable.emoji_u1f339);
        nature.put(0x1F33B, R.drawable.emoji_u1f33b);
        nature.put(0x1F33A, R.drawable.emoji_u1f33a);
        nature.put(0x1F341, R.drawable.emoji_u1f341);
        nature.put(0x1F343, R.drawable.emoji_u1f343);
        nature.put(0x1F342, R.drawable.emoji_u1f342);
        nature.put(0x1F33F, R.drawable.emoji_u1f33f);
        nature.put(0x1F33E, R.drawable.emoji_u1f33e);
        nature.put(0x1F344, R.drawable.emoji_u1f344);
        nature.put(0x1F335, R.drawable.emoji_u1f335);
        nature.put(0x1F334, R.drawable.emoji_u1f334);
        nature.put(0x1F332, R.drawable.emoji_u1f332);
        nature.put(0x1F333, R.drawable.emoji_u1f333);
        nature.put(0x1F330, R.drawable.emoji_u1f330);
        nature.put(0x1F331, R.drawable.emoji_u1f331);
        nature.put(0x1F33C, R.drawable.emoji_u1f33c);
        nature.put(0x1F310, R.drawable.emoji_u1f310);
        nature.put(0x1F31E, R.drawable.emoji_u1f31e);
        nature.put(0x1F31D, R.drawable.emoji_u1f31d);
        nature.put(0x1F31A, R.drawable.emoji_u1f31a);
        nature.put(0x1F311, R.drawable.emoji_u1f311);
        nature.put(0x1F312, R.drawable.emoji_u1f312);
        nature.put(0x1F313, R.drawable.emoji_u1f313);
        nature.put(0x1F314, R.drawable.emoji_u1f314);
        nature.put(0x1F315, R.drawable.emoji_u1f315);
        nature.put(0x1F316, R.drawable.emoji_u1f316);
        nature.put(0x1F317, R.drawable.emoji_u1f317);
        nature.put(0x1F318, R.drawable.emoji_u1f318);
        nature.put(0x1F31C, R.drawable.emoji_u1f31c);
        nature.put(0x1F31B, R.drawable.emoji_u1f31b);
        nature.put(0x1F319, R.drawable.emoji_u1f319);
        nature.put(0x1F30D, R.drawable.emoji_u1f30d);
        nature.put(0x1F30E, R.drawable.emoji_u1f30e);
        nature.put(0x1F30F, R.drawable.emoji_u1f30f);
        nature.put(0x1F30B, R.drawable.emoji_u1f30b);
        nature.put(0x1F30C, R.drawable.emoji_u1f30c);
        nature.put(0x1F320, R.drawable.emoji_u1f320);
        // A run of one-char code points among two-char ones: for 0x2B50, Character.charCount
        // returns 1, so the span made for it covers one char.
        nature.put(0x2B50, R.drawable.emoji_u2b50);
        nature.put(0x2600, R.drawable.emoji_u2600);
        nature.put(0x26C5, R.drawable.emoji_u26c5);
        nature.put(0x2601, R.drawable.emoji_u2601);
        nature.put(0x26A1, R.drawable.emoji_u26a1);
        nature.put(0x2614, R.drawable.emoji_u2614);
        nature.put(0x2744, R.drawable.emoji_u2744);
        nature.put(0x26C4, R.drawable.emoji_u26c4);
        nature.put(0x1F300, R.drawable.emoji_u1f300);
        nature.put(0x1F301, R.drawable.emoji_u1f301);
        nature.put(0x1F308, R.drawable.emoji_u1f308);
        nature.put(0x1F30A, R.drawable.emoji_u1f30a);

        // Objects table, page key 3; a lookup reaches it only after recents, people and nature
        // have all missed.
        objects.put(0x1F38D, R.drawable.emoji_u1f38d);
        objects.put(0x1F49D, R.drawable.emoji_u1f49d);
        objects.put(0x1F38E, R.drawable.emoji_u1f38e);
        objects.put(0x1F392, R.drawable.emoji_u1f392);
        objects.put(0x1F393, R.drawable.emoji_u1f393);
        objects.put(0x1F38F, R.drawable.emoji_u1f38f);
        objects.put(0x1F386, R.drawable.emoji_u1f386);
        objects.put(0x1F387, R.drawable.emoji_u1f387);
        objects.put(0x1F390, R.drawable.emoji_u1f390);
        objects.put(0x1F391, R.drawable.emoji_u1f391);
        objects.put(0x1F383, R.drawable.emoji_u1f383);
        objects.put(0x1F47B, R.drawable.emoji_u1f47b);
        objects.put(0x1F385, R.drawable.emoji_u1f385);
        objects.put(0x1F384, R.drawable.emoji_u1f384);
        objects.put(0x1F381, R.drawable.emoji_u1f381);
        objects.put(0x1F38B, R.drawable.emoji_u1f38b);
        objects.put(0x1F389, R.drawable.emoji_u1f389);
        objects.put(0x1F38A, R.drawable.emoji_u1f38a);
        objects.put(0x1F388, R.drawable.emoji_u1f388);
        objects.put(0x1F38C, R.drawable.emoji_u1f38c);
        objects.put(0x1F52E, R.drawable.emoji_u1f52e);
        objects.put(0x1F3A5, R.drawable.emoji_u1f3a5);
        objects.put(0x1F4F7, R.drawable.emoji_u1f4f7);
        objects.put(0x1F4F9, R.drawable.emoji_u1f4f9);
        objects.put(0x1F4FC, R.drawable.emoji_u1f4fc);
        objects.put(0x1F4BF, R.drawable.emoji_u1f4bf);
        objects.put(0x1F4C0, R.drawable.emoji_u1f4c0);
        objects.put(0x1F4BD, R.drawable.emoji_u1f4bd);
        objects.put(0x1F4BE, R.drawable.emoji_u1f4be);
        objects.put(0x1F4BB, R.drawable.emoji_u1f4bb);
        objects.put(0x1F4F1, R.drawable.emoji_u1f4f1);
        // 0x260E is one char, as are 0x23F3, 0x231B, 0x23F0 and 0x231A further down.
        objects.put(0x260E, R.drawable.emoji_u260e);
        objects.put(0x1F4DE, R.drawable.emoji_u1f4de);
        objects.put(0x1F4DF, R.drawable.emoji_u1f4df);
        objects.put(0x1F4E0, R.drawable.emoji_u1f4e0);
        objects.put(0x1F4E1, R.drawable.emoji_u1f4e1);
        objects.put(0x1F4FA, R.drawable.emoji_u1f4fa);
        objects.put(0x1F4FB, R.drawable.emoji_u1f4fb);
        objects.put(0x1F50A, R.drawable.emoji_u1f50a);
        objects.put(0x1F509, R.drawable.emoji_u1f509);
        objects.put(0x1F508, R.drawable.emoji_u1f508);
        objects.put(0x1F507, R.drawable.emoji_u1f507);
        objects.put(0x1F514, R.drawable.emoji_u1f514);
        objects.put(0x1F515, R.drawable.emoji_u1f515);
        objects.put(0x1F4E2, R.drawable.emoji_u1f4e2);
        objects.put(0x1F4E3, R.drawable.emoji_u1f4e3);
        objects.put(0x23F3, R.drawable.emoji_u23f3);
        objects.put(0x231B, R.drawable.emoji_u231b);
        objects.put(0x23F0, R.drawable.emoji_u23f0);
        objects.put(0x231A, R.drawable.emoji_u231a);
        objects.put(0x1F513, R.drawable.emoji_u1f513);
        objects.put(0x1F512, R.drawable.emoji_u1f512);
        objects.put(0x1F50F, R.drawable.emoji_u1f50f);
        objects.put(0x1F510, R.drawable.emoji_u1f510);
        objects.put(0x1F511, R.drawable.emoji_u1f511);
        objects.put(0x1F50E, R.drawable.emoji_u1f50e);
        objects.put(0x1F4A1, R.drawable.emoji_u1f4a1);
        objects.put(0x1F526, R.drawable.emoji_u1f526);
        objects.put(0x1F506, R.drawable.emoji_u1f506);
        objects.put(0x1F505, R.drawable.emoji_u1f505);
        objects.put(0x1F50C, R.drawable.emoji_u1f50c);
        objects.put(0x1F50B, R.drawable.emoji_u1f50b);
        objects.put(0x1F50D, R.drawable.emoji_u1f50d);
        objects.put(0x1F6C1, R.drawable.emoji_u1f6c1);
        objects.put(0x1F6C0, R.drawable.emoji_u1f6c0);
        objects.put(0x1F6BF, R.drawable.emoji_u1f6bf);
        objects.put(0x1F6BD, R.drawable.emoji_u1f6bd);
        objects.put(0x1F527, R.drawable.emoji_u1f527);
        objects.put(0x1F529, R.drawable.emoji_u1f529);
        objects.put(0x1F528, R.drawable.emoji_u1f528);
        objects.put(0x1F6AA, R.drawable.emoji_u1f6aa);
        objects.put(0x1F6AC, R.drawable.emoji_u1f6ac);
        objects.put(0x1F4A3, R.drawable.emoji_u1f4a3);
        objects.put(0x1F52B, R.drawable.emoji_u1f52b);
        objects.put(0x1F52A, R.drawable.emoji_u1f52a);
        objects.put(0x1F48A, R.drawable.emoji_u1f48a);
        objects.put(0x1F489, R.drawable.emoji_u1f489);
        objects.put(0x1F4B0, R.drawable.emoji_u1f4b0);
        objects.put(0x1F4B4, R.drawable.emoji_u1f4b4);
        objects.put(0x1F4B5, R.drawable.emoji_u1f4b5);
        objects.put(0x1F4B7, R.drawable.emoji_u1f4b7);
        objects.put(0x1F4B6, R.drawable.emoji_u1f4b6);
        objects.put(0x1F4B3, R.drawable.emoji_u1f4b3);
        objects.put(0x1F4B8, R.drawable.emoji_u1f4b8);
        objects.put(0x1F4F2, R.drawable.emoji_u1f4f2);
        objects.put(0x1F4E7, R.drawable.emoji_u1f4e7);
        objects.put(0x1F4E5, R.drawable.emoji_u1f4e5);
        objects.put(0x1F4E4, R.drawable.emoji_u1f4e4);
        objects.put(0x2709, R.drawable.emoji_u2709);
        objects.put(0x1F4E9, R.drawable.emoji_u1f4e9);
        objects.put(0x1F4E8, R.drawable.emoji_u1f4e8);
        objects.put(0x1F4EF, R.drawable.emoji_u1f4ef);
        objects.put(0x1F4EB, R.drawable.emoji_u1f4eb);
        objects.put(0x1F4EA, R.drawable.emoji_u1f4ea);
        objects.put(0x1F4EC, R.drawable.emoji_u1f4ec);
        objects.put(0x1F4ED, R.drawable.emoji_u1f4ed);
        objects.put(0x1F4EE, R.drawable.emoji_u1f4ee);
        objects.put(0x1F4E6, R.drawable.emoji_u1f4e6);
        objects.put(0x1F4DD, R.drawable.emoji_u1f4dd);
        objects.put(0x1F4C4, R.drawable.emoji_u1f4c4);
        objects.put(0x1F4C3, R.drawable.emoji_u1f4c3);
        objects.put(0x1F4D1, R.drawable.emoji_u1f4d1);
        objects.put(0x1F4CA, R.drawable.emoji_u1f4ca);
        objects.put(0x1F4C8, R.drawable.emoji_u1f4c8);
        objects.put(0x1F4C9, R.drawable.emoji_u1f4c9);
        objects.put(0x1F4DC, R.drawable.emoji_u1f4dc);
        objects.put(0x1F4CB, R.drawable.emoji_u1f4cb);
        objects.put(0x1F4C5, R.drawable.emoji_u1f4c5);
        objects.put(0x1F4C6, R.drawable.emoji_u1f4c6);
        objects.put(0x1F4C7, R.drawable.emoji_u1f4c7);
        objects.put(0x1F4C1, R.drawable.emoji_u1f4c1);
        objects.put(0x1F4C2, R.drawable.emoji_u1f4c2);
        // 0x2702, 0x2712 and 0x270F in this stretch are one char each.
        objects.put(0x2702, R.drawable.emoji_u2702);
        objects.put(0x1F4CC, R.drawable.emoji_u1f4cc);
        objects.put(0x1F4CE, R.drawable.emoji_u1f4ce);
        objects.put(0x2712, R.drawable.emoji_u2712);
        objects.put(0x270F, R.drawable.emoji_u270f);
        objects.put(0x1F4CF, R.drawable.emoji_u1f4cf);
        objects.put(0x1F4D0, R.drawable.emoji_u1f4d0);
        objects.put(0x1F4D5, R.drawable.emoji_u1f4d5);
        objects.put(0x1F4D7, R.drawable.emoji_u1f4d7);
        objects.put(0x1F4D8, R.drawable.emoji_u1f4d8);
        objects.put(0x1F4D9, R.drawable.emoji_u1f4d9);
        objects.put(0x1F4D3, R.drawable.emoji_u1f4d3);
        objects.put(0x1F4D4, R.drawable.emoji_u1f4d4);
        objects.put(0x1F4D2, R.drawable.emoji_u1f4d2);
        objects.put(0x1F4DA, R.drawable.emoji_u1f4da);
        objects.put(0x1F4D6, R.drawable.emoji_u1f4d6);
        objects.put(0x1F516, R.drawable.emoji_u1f516);
        objects.put(0x1F4DB, R.drawable.emoji_u1f4db);
        objects.put(0x1F52C, R.drawable.emoji_u1f52c);
        objects.put(0x1F52D, R.drawable.emoji_u1f52d);
        objects.put(0x1F4F0, R.drawable.emoji_u1f4f0);
        objects.put(0x1F3A8, R.drawable.emoji_u1f3a8);
        objects.put(0x1F3AC, R.drawable.emoji_u1f3ac);
        objects.put(0x1F3A4, R.drawable.emoji_u1f3a4);
        objects.put(0x1F3A7, R.drawable.emoji_u1f3a7);
        objects.put(0x1F3BC, R.drawable.emoji_u1f3bc);
        objects.put(0x1F3B5, R.drawable.emoji_u1f3b5);
        objects.put(0x1F3B6, R.drawable.emoji_u1f3b6);
        objects.put(0x1F3B9, R.drawable.emoji_u1f3b9);
        objects.put(0x1F3BB, R.drawable.emoji_u1f3bb);
        objects.put(0x1F3BA, R.drawable.emoji_u1f3ba);
        objects.put(0x1F3B7, R.drawable.emoji_u1f3b7);
        objects.put(0x1F3B8, R.drawable.emoji_u1f3b8);
        objects.put(0x1F47E, R.drawable.emoji_u1f47e);
        objects.put(0x1F3AE, R.drawable.emoji_u1f3ae);
        objects.put(0x1F0CF, R.drawable.emoji_u1f0cf);
        objects.put(0x1F3B4, R.drawable.emoji_u1f3b4);
        // 0x1F0CF and 0x1F004 are among the smallest values above 0xFFFF here, yet they still need
        // two chars. For 0x1F004, subtracting 0x10000 gives 0xF004. Its top ten bits added to
        // 0xD800 give the high surrogate 0xD83C, and its low ten bits added to 0xDC00 give 0xDC04.
        objects.put(0x1F004, R.drawable.emoji_u1f004);
        objects.put(0x1F3B2, R.drawable.emoji_u1f3b2);
        objects.put(0x1F3AF, R.drawable.emoji_u1f3af);
        objects.put(0x1F3C8, R.drawable.emoji_u1f3c8);
        objects.put(0x1F3C0, R.drawable.emoji_u1f3c0);
        // 0x26BD and 0x26BE are one char each, so their spans cover one char.
        objects.put(0x26BD, R.drawable.emoji_u26bd);
        objects.put(0x26BE, R.drawable.emoji_u26be);
        objects.put(0x1F3BE, R.drawable.emoji_u1f3be);
        objects.put(0x1F3B1, R.drawable.emoji_u1f3b1);
        objects.put(0x1F3C9, R.drawable.emoji_u1f3c9);
        objects.put(0x1F3B3, R.drawable.emoji_u1f3b3);
        objects.put(0x26F3, R.drawable.emoji_u26f3);
        objects.put(0x1F6B5, R.drawable.emoji_u1f6b5);
        objects.put(0x1F6B4, R.drawable.emoji_u1f6b4);
        objects.put(0x1F3C1, R.drawable.emoji_u1f3c1);
        objects.put(0x1F3C7, R.drawable.emoji_u1f3c7);
        objects.put(0x1F3C6, R.drawable.emoji_u1f3c6);
        objects.put(0x1F3BF, R.drawable.emoji_u1f3bf);
        objects.put(0x1F3C2, R.drawable.emoji_u1f3c2);
        objects.put(0x1F3CA, R.drawable.emoji_u1f3ca);
        objects.put(0x1F3C4, R.drawable.emoji_u1f3c4);
        objects.put(0x1F3A3, R.drawable.emoji_u1f3a3);
        // 0x2615 is the one single-char value in this run of two-char ones.
        objects.put(0x2615, R.drawable.emoji_u2615);
        objects.put(0x1F375, R.drawable.emoji_u1f375);
        objects.put(0x1F376, R.drawable.emoji_u1f376);
        objects.put(0x1F37C, R.drawable.emoji_u1f37c);
        objects.put(0x1F37A, R.drawable.emoji_u1f37a);
        objects.put(0x1F37B, R.drawable.emoji_u1f37b);
        objects.put(0x1F378, R.drawable.emoji_u1f378);
        objects.put(0x1F379, R.drawable.emoji_u1f379);
        objects.put(0x1F377, R.drawable.emoji_u1f377);
        objects.put(0x1F374, R.drawable.emoji_u1f374);
        objects.put(0x1F355, R.drawable.emoji_u1f355);
        objects.put(0x1F354, R.drawable.emoji_u1f354);
        objects.put(0x1F35F, R.drawable.emoji_u1f35f);
        objects.put(0x1F357, R.drawable.emoji_u1f357);
        objects.put(0x1F356, R.drawable.emoji_u1f356);
        objects.put(0x1F35D, R.drawable.emoji_u1f35d);
        objects.put(0x1F35B, R.drawable.emoji_u1f35b);
        objects.put(0x1F364, R.drawable.emoji_u1f364);
        objects.put(0x1F371, R.drawable.emoji_u1f371);
        objects.put(0x1F363, R.drawable.emoji_u1f363);
        objects.put(0x1F365, R.drawable.emoji_u1f365);
        objects.put(0x1F359, R.drawable.emoji_u1f359);
        objects.put(0x1F358, R.drawable.emoji_u1f358);
        objects.put(0x1F35A, R.drawable.emoji_u1f35a);
        objects.put(0x1F35C, R.drawable.emoji_u1f35c);
        objects.put(0x1F372, R.drawable.emoji_u1f372);
        objects.put(0x1F362, R.drawable.emoji_u1f362);
        objects.put(0x1F361, R.drawable.emoji_u1f361);
        objects.put(0x1F373, R.drawable.emoji_u1f373);
        objects.put(0x1F35E, R.drawable.emoji_u1f35e);
        objects.put(0x1F369, R.drawable.emoji_u1f369);
        objects.put(0x1F36E, R.drawable.emoji_u1f36e);
        objects.put(0x1F366, R.drawable.emoji_u1f366);
        objects.put(0x1F368, R.drawable.emoji_u1f368);
        objects.put(0x1F367, R.drawable.emoji_u1f367);
        objects.put(0x1F382, R.drawable.emoji_u1f382);
        objects.put(0x1F370, R.drawable.emoji_u1f370);
        objects.put(0x1F36A, R.drawable.emoji_u1f36a);
        objects.put(0x1F36B, R.drawable.emoji_u1f36b);
        objects.put(0x1F36C, R.drawable.emoji_u1f36c);
        objects.put(0x1F36D, R.drawable.emoji_u1f36d);
        objects.put(0x1F36F, R.drawable.emoji_u1f36f);
        objects.put(0x1F34E, R.drawable.emoji_u1f34e);
        objects.put(0x1F34F, R.drawable.emoji_u1f34f);
        objects.put(0x1F34A, R.drawable.emoji_u1f34a);
        objects.put(0x1F34B, R.drawable.emoji_u1f34b);
        objects.put(0x1F352, R.drawable.emoji_u1f352);
        objects.put(0x1F347, R.drawable.emoji_u1f347);
        objects.put(0x1F349, R.drawable.emoji_u1f349);
        objects.put(0x1F353, R.drawable.emoji_u1f353);
        objects.put(0x1F351, R.drawable.emoji_u1f351);
        objects.put(0x1F348, R.drawable.emoji_u1f348);
        objects.put(0x1F34C, R.drawable.emoji_u1f34c);
        objects.put(0x1F350, R.drawable.emoji_u1f350);
        objects.put(0x1F34D, R.drawable.emoji_u1f34d);
        objects.put(0x1F360, R.drawable.emoji_u1f360);
        objects.put(0x1F346, R.drawable.emoji_u1f346);
        objects.put(0x1F345, R.drawable.emoji_u1f345);
        objects.put(0x1F33D, R.drawable.emoji_u1f33d);

        // Places table, page key 4, searched after the objects table and before symbols.
        places.put(0x1F3E0, R.drawable.emoji_u1f3e0);
        places.put(0x1F3E1, R.drawable.emoji_u1f3e1);
        places.put(0x1F3EB, R.drawable.emoji_u1f3eb);
        places.put(0x1F3E2, R.drawable.emoji_u1f3e2);
        places.put(0x1F3E3, R.drawable.emoji_u1f3e3);
        places.put(0x1F3E5, R.drawable.emoji_u1f3e5);
        places.put(0x1F3E6, R.drawable.emoji_u1f3e6);
        places.put(0x1F3EA, R.drawable.emoji_u1f3ea);
        places.put(0x1F3E9, R.drawable.emoji_u1f3e9);
        places.put(0x1F3E8, R.drawable.emoji_u1f3e8);
        places.put(0x1F492, R.drawable.emoji_u1f492);
        // 0x26EA is one char, as are 0x26FA, 0x26F2, 0x26F5, 0x2693 and 0x2708 further down.
        places.put(0x26EA, R.drawable.emoji_u26ea);
        places.put(0x1F3EC, R.drawable.emoji_u1f3ec);
        places.put(0x1F3E4, R.drawable.emoji_u1f3e4);
        places.put(0x1F307, R.drawable.emoji_u1f307);
        places.put(0x1F306, R.drawable.emoji_u1f306);
        places.put(0x1F3EF, R.drawable.emoji_u1f3ef);
        places.put(0x1F3F0, R.drawable.emoji_u1f3f0);
        places.put(0x26FA, R.drawable.emoji_u26fa);
        places.put(0x1F3ED, R.drawable.emoji_u1f3ed);
        places.put(0x1F5FC, R.drawable.emoji_u1f5fc);
        places.put(0x1F5FE, R.drawable.emoji_u1f5fe);
        places.put(0x1F5FB, R.drawable.emoji_u1f5fb);
        places.put(0x1F304, R.drawable.emoji_u1f304);
        places.put(0x1F305, R.drawable.emoji_u1f305);
        places.put(0x1F303, R.drawable.emoji_u1f303);
        places.put(0x1F5FD, R.drawable.emoji_u1f5fd);
        places.put(0x1F309, R.drawable.emoji_u1f309);
        places.put(0x1F3A0, R.drawable.emoji_u1f3a0);
        places.put(0x1F3A1, R.drawable.emoji_u1f3a1);
        places.put(0x26F2, R.drawable.emoji_u26f2);
        places.put(0x1F3A2, R.drawable.emoji_u1f3a2);
        places.put(0x1F6A2, R.drawable.emoji_u1f6a2);
        places.put(0x26F5, R.drawable.emoji_u26f5);
        places.put(0x1F6A4, R.drawable.emoji_u1f6a4);
        places.put(0x1F6A3, R.drawable.emoji_u1f6a3);
        places.put(0x2693, R.drawable.emoji_u2693);
        places.put(0x1F680, R.drawable.emoji_u1f680);
        places.put(0x2708, R.drawable.emoji_u2708);
        places.put(0x1F4BA, R.drawable.emoji_u1f4ba);
        places.put(0x1F681, R.drawable.emoji_u1f681);
        places.put(0x1F682, R.drawable.emoji_u1f682);
        places.put(0x1F68A, R.drawable.emoji_u1f68a);
        places.put(0x1F689, R.drawable.emoji_u1f689);
        places.put(0x1F69E, R.drawable.emoji_u1f69e);
        places.put(0x1F686, R.drawable.emoji_u1f686);
        places.put(0x1F684, R.drawable.emoji_u1f684);
        places.put(0x1F685, R.drawable.emoji_u1f685);
        places.put(0x1F688, R.drawable.emoji_u1f688);
        places.put(0x1F687, R.drawable.emoji_u1f687);
        places.put(0x1F69D, R.drawable.emoji_u1f69d);
        places.put(0x1F68B, R.drawable.emoji_u1f68b);
        places.put(0x1F683, R.drawable.emoji_u1f683);
        places.put(0x1F68E, R.drawable.emoji_u1f68e);
        places.put(0x1F68C, R.drawable.emoji_u1f68c);
        places.put(0x1F68D, R.drawable.emoji_u1f68d);
        places.put(0x1F699, R.drawable.emoji_u1f699);
        places.put(0x1F698, R.drawable.emoji_u1f698);
        places.put(0x1F697, R.drawable.emoji_u1f697);
        places.put(0x1F695, R.drawable.emoji_u1f695);
        places.put(0x1F696, R.drawable.emoji_u1f696);
        places.put(0x1F69B, R.drawable.emoji_u1f69b);
        places.put(0x1F69A, R.drawable.emoji_u1f69a);
        places.put(0x1F6A8, R.drawable.emoji_u1f6a8);
        places.put(0x1F693, R.drawable.emoji_u1f693);
        places.put(0x1F694, R.drawable.emoji_u1f694);
        places.put(0x1F692, R.drawable.emoji_u1f692);
        places.put(0x1F691, R.drawable.emoji_u1f691);
        places.put(0x1F690, R.drawable.emoji_u1f690);
        places.put(0x1F6B2, R.drawable.emoji_u1f6b2);
        places.put(0x1F6A1, R.drawable.emoji_u1f6a1);
        places.put(0x1F69F, R.drawable.emoji_u1f69f);
        places.put(0x1F6A0, R.drawable.emoji_u1f6a0);
        places.put(0x1F69C, R.drawable.emoji_u1f69c);
        places.put(0x1F488, R.drawable.emoji_u1f488);
        places.put(0x1F68F, R.drawable.emoji_u1f68f);
        places.put(0x1F3AB, R.drawable.emoji_u1f3ab);
        places.put(0x1F6A6, R.drawable.emoji_u1f6a6);
        places.put(0x1F6A5, R.drawable.emoji_u1f6a5);
        // 0x26A0, 0x26FD and 0x2668 here are one char each.
        places.put(0x26A0, R.drawable.emoji_u26a0);
        places.put(0x1F6A7, R.drawable.emoji_u1f6a7);
        places.put(0x1F530, R.drawable.emoji_u1f530);
        places.put(0x26FD, R.drawable.emoji_u26fd);
        places.put(0x1F3EE, R.drawable.emoji_u1f3ee);
        places.put(0x1F3B0, R.drawable.emoji_u1f3b0);
        places.put(0x2668, R.drawable.emoji_u2668);
        places.put(0x1F5FF, R.drawable.emoji_u1f5ff);
        places.put(0x1F3AA, R.drawable.emoji_u1f3aa);
        places.put(0x1F3AD, R.drawable.emoji_u1f3ad);
        places.put(0x1F4CD, R.drawable.emoji_u1f4cd);
        places.put(0x1F6A9, R.drawable.emoji_u1f6a9);

        // Symbols table, page key 5, the last one searched; getEditableFromString leaves a code
        // point missing from it and from every earlier table as plain text.
        symbols.put(0x1F522, R.drawable.emoji_u1f522);
        symbols.put(0x1F523, R.drawable.emoji_u1f523);
        symbols.put(0x1F520, R.drawable.emoji_u1f520);
        symbols.put(0x1F521, R.drawable.emoji_u1f521);
        symbols.put(0x1F524, R.drawable.emoji_u1f524);
        // 0x2B06 through 0x2195 are one-char code points, so the span for each covers exactly one
        // char.
        symbols.put(0x2B06, R.drawable.emoji_u2b06);
        symbols.put(0x2B07, R.drawable.emoji_u2b07);
        symbols.put(0x2B05, R.drawable.emoji_u2b05);
        symbols.put(0x27A1, R.drawable.emoji_u27a1);
        symbols.put(0x2197, R.drawable.emoji_u2197);
        symbols.put(0x2196, R.drawable.emoji_u2196);
        symbols.put(0x2198, R.drawable.emoji_u2198);
        symbols.put(0x2199, R.drawable.emoji_u2199);
        symbols.put(0x2194, R.drawable.emoji_u2194);
        symbols.put(0x2195, R.drawable.emoji_u2195);
        symbols.put(0x1F504, R.drawable.emoji_u1f504);
        symbols.put(0x25C0, R.drawable.emoji_u25c0);
        symbols.put(0x25B6, R.drawable.emoji_u25b6);
        symbols.put(0x1F53C, R.drawable.emoji_u1f53c);
        symbols.put(0x1F53D, R.drawable.emoji_u1f53d);
        symbols.put(0x21A9, R.drawable.emoji_u21a9);
        symbols.put(0x21AA, R.drawable.emoji_u21aa);
        symbols.put(0x2139, R.drawable.emoji_u2139);
        symbols.put(0x23EA, R.drawable.emoji_u23ea);
        symbols.put(0x23E9, R.drawable.emoji_u23e9);
        symbols.put(0x23EB, R.drawable.emoji_u23eb);
        symbols.put(0x23EC, R.drawable.emoji_u23ec);
        symbols.put(0x2935, R.drawable.emoji_u2935);
        symbols.put(0x2934, R.drawable.emoji_u2934);
        symbols.put(0x1F197, R.drawable.emoji_u1f197);
        symbols.put(0x1F500, R.drawable.emoji_u1f500);
        symbols.put(0x1F501, R.drawable.emoji_u1f501);
        symbols.put(0x1F502, R.drawable.emoji_u1f502);
        symbols.put(0x1F195, R.drawable.emoji_u1f195);
        symbols.put(0x1F199, R.drawable.emoji_u1f199);
        symbols.put(0x1F192, R.drawable.emoji_u1f192);
        symbols.put(0x1F193, R.drawable.emoji_u1f193);
        symbols.put(0x1F196, R.drawable.emoji_u1f196);
        symbols.put(0x1F4F6, R.drawable.emoji_u1f4f6);
        symbols.put(0x1F3A6, R.drawable.emoji_u1f3a6);
        symbols.put(0x1F201, R.drawable.emoji_u1f201);
        symbols.put(0x1F22F, R.drawable.emoji_u1f22f);
        symbols.put(0x1F233, R.drawable.emoji_u1f233);
        symbols.put(0x1F235, R.drawable.emoji_u1f235);
        symbols.put(0x1F234, R.drawable.emoji_u1f234);
        symbols.put(0x1F232, R.drawable.emoji_u1f232);
        symbols.put(0x1F250, R.drawable.emoji_u1f250);
        symbols.put(0x1F239, R.drawable.emoji_u1f239);
        symbols.put(0x1F23A, R.drawable.emoji_u1f23a);
        symbols.put(0x1F236, R.drawable.emoji_u1f236);
        symbols.put(0x1F21A, R.drawable.emoji_u1f21a);
        symbols.put(0x1F6BB, R.drawable.emoji_u1f6bb);
        symbols.put(0x1F6B9, R.drawable.emoji_u1f6b9);
        symbols.put(0x1F6BA, R.drawable.emoji_u1f6ba);
        symbols.put(0x1F6BC, R.drawable.emoji_u1f6bc);
        symbols.put(0x1F6BE, R.drawable.emoji_u1f6be);
        symbols.put(0x1F6B0, R.drawable.emoji_u1f6b0);
        symbols.put(0x1F6AE, R.drawable.emoji_u1f6ae);
        symbols.put(0x1F17F, R.drawable.emoji_u1f17f);
        // 0x267F is one char, as are 0x24C2 and the pair 0x3299 and 0x3297 below.
        symbols.put(0x267F, R.drawable.emoji_u267f);
        symbols.put(0x1F6AD, R.drawable.emoji_u1f6ad);
        symbols.put(0x1F237, R.drawable.emoji_u1f237);
        symbols.put(0x1F238, R.drawable.emoji_u1f238);
        symbols.put(0x1F202, R.drawable.emoji_u1f202);
        symbols.put(0x24C2, R.drawable.emoji_u24c2);
        symbols.put(0x1F6C2, R.drawable.emoji_u1f6c2);
        symbols.put(0x1F6C4, R.drawable.emoji_u1f6c4);
        symbols.put(0x1F6C5, R.drawable.emoji_u1f6c5);
        symbols.put(0x1F6C3, R.drawable.emoji_u1f6c3);
        symbols.put(0x1F251, R.drawable.emoji_u1f251);
        symbols.put(0x3299, R.drawable.emoji_u3299);
        symbols.put(0x3297, R.drawable.emoji_u3297);
        symbols.put(0x1F191, R.drawable.emoji_u1f191);
        symbols.put(0x1F198, R.drawable.emoji_u1f198);
        symbols.put(0x1F194, R.drawable.emoji_u1f194);
        symbols.put(0x1F6AB, R.drawable.emoji_u1f6ab);
        symbols.put(0x1F51E, R.drawable.emoji_u1f51e);
        symbols.put(0x1F4F5, R.drawable.emoji_u1f4f5);
        symbols.put(0x1F6AF, R.drawable.emoji_u1f6af);
        symbols.put(0x1F6B1, R.drawable.emoji_u1f6b1);
        symbols.put(0x1F6B3, R.drawable.emoji_u1f6b3);
        symbols.put(0x1F6B7, R.drawable.emoji_u1f6b7);
        symbols.put(0x1F6B8, R.drawable.emoji_u1f6b8);
        // 0x26D4 through 0x2734 are one-char values.
        symbols.put(0x26D4, R.drawable.emoji_u26d4);
        symbols.put(0x2733, R.drawable.emoji_u2733);
        symbols.put(0x2747, R.drawable.emoji_u2747);
        symbols.put(0x274E, R.drawable.emoji_u274e);
        symbols.put(0x2705, R.drawable.emoji_u2705);
        symbols.put(0x2734, R.drawable.emoji_u2734);
        symbols.put(0x1F49F, R.drawable.emoji_u1f49f);
        symbols.put(0x1F19A, R.drawable.emoji_u1f19a);
        symbols.put(0x1F4F3, R.drawable.emoji_u1f4f3);
        symbols.put(0x1F4F4, R.drawable.emoji_u1f4f4);
        symbols.put(0x1F170, R.drawable.emoji_u1f170);
        symbols.put(0x1F171, R.drawable.emoji_u1f171);
        symbols.put(0x1F18E, R.drawable.emoji_u1f18e);
        symbols.put(0x1F17E, R.drawable.emoji_u1f17e);
        symbols.put(0x1F4A0, R.drawable.emoji_u1f4a0);
        symbols.put(0x27BF, R.drawable.emoji_u27bf);
        symbols.put(0x267B, R.drawable.emoji_u267b);
        // 0x2648 through 0x2653 are consecutive one-char values, each in its own entry with its
        // own drawable.
        symbols.put(0x2648, R.drawable.emoji_u2648);
        symbols.put(0x2649, R.drawable.emoji_u2649);
        symbols.put(0x264A, R.drawable.emoji_u264a);
        symbols.put(0x264B, R.drawable.emoji_u264b);
        symbols.put(0x264C, R.drawable.emoji_u264c);
        symbols.put(0x264D, R.drawable.emoji_u264d);
        symbols.put(0x264E, R.drawable.emoji_u264e);
        symbols.put(0x264F, R.drawable.emoji_u264f);
        symbols.put(0x2650, R.drawable.emoji_u2650);
        symbols.put(0x2651, R.drawable.emoji_u2651);
        symbols.put(0x2652, R.drawable.emoji_u2652);
        symbols.put(0x2653, R.drawable.emoji_u2653);
        symbols.put(0x26CE, R.drawable.emoji_u26ce);
        symbols.put(0x1F52F, R.drawable.emoji_u1f52f);
        symbols.put(0x1F3E7, R.drawable.emoji_u1f3e7);
        symbols.put(0x1F4B9, R.drawable.emoji_u1f4b9);
        symbols.put(0x1F4B2, R.drawable.emoji_u1f4b2);
        symbols.put(0x1F4B1, R.drawable.emoji_u1f4b1);
        // 0x00A9 and 0x00AE lie in the Latin-1 range, so each occurrence of these one-char values
        // in text passed to getEditableFromString gets an image span.
        symbols.put(0x00A9, R.drawable.emoji_u00a9);
        symbols.put(0x00AE, R.drawable.emoji_u00ae);
        // 0x2122 and the values 0x274C through 0x2B55 below are one char each.
        symbols.put(0x2122, R.drawable.emoji_u2122);
        symbols.put(0x274C, R.drawable.emoji_u274c);
        symbols.put(0x203C, R.drawable.emoji_u203c);
        symbols.put(0x2049, R.drawable.emoji_u2049);
        symbols.put(0x2757, R.drawable.emoji_u2757);
        symbols.put(0x2753, R.drawable.emoji_u2753);
        symbols.put(0x2755, R.drawable.emoji_u2755);
        symbols.put(0x2754, R.drawable.emoji_u2754);
        symbols.put(0x2B55, R.drawable.emoji_u2b55);
        symbols.put(0x1F51D, R.drawable.emoji_u1f51d);
        symbols.put(0x1F51A, R.drawable.emoji_u1f51a);
        symbols.put(0x1F519, R.drawable.emoji_u1f519);
        symbols.put(0x1F51B, R.drawable.emoji_u1f51b);
        symbols.put(0x1F51C, R.drawable.emoji_u1f51c);
        symbols.put(0x1F503, R.drawable.emoji_u1f503);
        symbols.put(0x1F55B, R.drawable.emoji_u1f55b);
        symbols.put(0x1F567, R.drawable.emoji_u1f567);
        symbols.put(0x1F550, R.drawable.emoji_u1f550);
        symbols.put(0x1F55C, R.drawable.emoji_u1f55c);
        symbols.put(0x1F551, R.drawable.emoji_u1f551);
        symbols.put(0x1F55D, R.drawable.emoji_u1f55d);
        symbols.put(0x1F552, R.drawable.emoji_u1f552);
        symbols.put(0x1F55E, R.drawable.emoji_u1f55e);
        symbols.put(0x1F553, R.drawable.emoji_u1f553);
        symbols.put(0x1F55F, R.drawable.emoji_u1f55f);
        symbols.put(0x1F554, R.drawable.emoji_u1f554);
        symbols.put(0x1F560, R.drawable.emoji_u1f560);
        symbols.put(0x1F555, R.drawable.emoji_u1f555);
        symbols.put(0x1F556, R.drawable.emoji_u1f556);
        symbols.put(0x1F557, R.drawable.emoji_u1f557);
        symbols.put(0x1F558, R.drawable.emoji_u1f558);
        symbols.put(0x1F559, R.drawable.emoji_u1f559);
        symbols.put(0x1F55A, R.drawable.emoji_u1f55a);
        symbols.put(0x1F561, R.drawable.emoji_u1f561);
        symbols.put(0x1F562, R.drawable.emoji_u1f562);
        symbols.put(0x1F563, R.drawable.emoji_u1f563);
        symbols.put(0x1F564, R.drawable.emoji_u1f564);
        symbols.put(0x1F565, R.drawable.emoji_u1f565);
        symbols.put(0x1F566, R.drawable.emoji_u1f566);
        // 0x2716 through 0x2666 here are one char each.
        symbols.put(0x2716, R.drawable.emoji_u2716);
        symbols.put(0x2795, R.drawable.emoji_u2795);
        symbols.put(0x2796, R.drawable.emoji_u2796);
        symbols.put(0x2797, R.drawable.emoji_u2797);
        symbols.put(0x2660, R.drawable.emoji_u2660);
        symbols.put(0x2665, R.drawable.emoji_u2665);
        symbols.put(0x2663, R.drawable.emoji_u2663);
        symbols.put(0x2666, R.drawable.emoji_u2666);
        symbols.put(0x1F4AE, R.drawable.emoji_u1f4ae);
        symbols.put(0x1F4AF, R.drawable.emoji_u1f4af);
        symbols.put(0x2714, R.drawable.emoji_u2714);
        symbols.put(0x2611, R.drawable.emoji_u2611);
        symbols.put(0x1F518, R.drawable.emoji_u1f518);
        symbols.put(0x1F517, R.drawable.emoji_u1f517);
        symbols.put(0x27B0, R.drawable.emoji_u27b0);
        // 0x3030 and 0x303D are one char each.
        symbols.put(0x3030, R.drawable.emoji_u3030);
        symbols.put(0x303D, R.drawable.emoji_u303d);
        symbols.put(0x1F531, R.drawable.emoji_u1f531);
        // 0x25FC through 0x25AB are one char each, as are 0x26AB, 0x26AA, 0x2B1C and 0x2B1B below.
        symbols.put(0x25FC, R.drawable.emoji_u25fc);
        symbols.put(0x25FB, R.drawable.emoji_u25fb);
        symbols.put(0x25FE, R.drawable.emoji_u25fe);
        symbols.put(0x25FD, R.drawable.emoji_u25fd);
        symbols.put(0x25AA, R.drawable.emoji_u25aa);
        symbols.put(0x25AB, R.drawable.emoji_u25ab);
        symbols.put(0x1F53A, R.drawable.emoji_u1f53a);
        symbols.put(0x1F532, R.drawable.emoji_u1f532);
        symbols.put(0x1F533, R.drawable.emoji_u1f533);
        symbols.put(0x26AB, R.drawable.emoji_u26ab);
        symbols.put(0x26AA, R.drawable.emoji_u26aa);
        symbols.put(0x1F534, R.drawable.emoji_u1f534);
        symbols.put(0x1F535, R.drawable.emoji_u1f535);
        symbols.put(0x1F53B, R.drawable.emoji_u1f53b);
        symbols.put(0x2B1C, R.drawable.emoji_u2b1c);
        symbols.put(0x2B1B, R.drawable.emoji_u2b1b);
        symbols.put(0x1F536, R.drawable.emoji_u1f536);
        symbols.put(0x1F537, R.drawable.emoji_u1f537);
        symbols.put(0x1F538, R.drawable.emoji_u1f538);
        symbols.put(0x1F539, R.drawable.emoji_u1f539);

        // Code points from the Supplementary Private Use Area-A.
        symbols.put(0xFE4E5, R.drawable.emoji_ufe4e5);
        // Like 0xFE4E5 above, these values lie above 0xFFFF and take two chars. 0xFE4E5 - 0x10000
        // = 0xEE4E5, which gives the surrogate pair 0xDBB9, 0xDCE5.
        symbols.put(0xFE4E6, R.drawable.emoji_ufe4e6);
        symbols.put(0xFE4E7, R.drawable.emoji_ufe4e7);
        symbols.put(0xFE4E8, R.drawable.emoji_ufe4e8);
        symbols.put(0xFE4E9, R.drawable.emoji_ufe4e9);
        symbols.put(0xFE4EA, R.drawable.emoji_ufe4ea);
        symbols.put(0xFE4EB, R.drawable.emoji_ufe4eb);
        symbols.put(0xFE4EC, R.drawable.emoji_ufe4ec);
        symbols.put(0xFE4ED, R.drawable.emoji_ufe4ed);
        symbols.put(0xFE4EE, R.drawable.emoji_ufe4ee);
        // The run goes from 0xFE82C straight to 0xFE82E, so 0xFE82D is in no table here and stays
        // plain text.
        symbols.put(0xFE82C, R.drawable.emoji_ufe82c);
        symbols.put(0xFE82E, R.drawable.emoji_ufe82e);
        symbols.put(0xFE82F, R.drawable.emoji_ufe82f);
        symbols.put(0xFE830, R.drawable.emoji_ufe830);
        symbols.put(0xFE831, R.drawable.emoji_ufe831);
        symbols.put(0xFE832, R.drawable.emoji_ufe832);
        symbols.put(0xFE833, R.drawable.emoji_ufe833);
        symbols.put(0xFE834, R.drawable.emoji_ufe834);
        symbols.put(0xFE835, R.drawable.emoji_ufe835);
        symbols.put(0xFE836, R.drawable.emoji_ufe836);
        symbols.put(0xFE837, R.drawable.emoji_ufe837);
        // 0x1F51F sits after the private-use run but is an ordinary code point above 0xFFFF, not a
        // private-use one; its place in the list changes only the order of the put calls, not the
        // value stored.
        symbols.put(0x1F51F, R.drawable.emoji_u1f51f);
    }

    /**
     * Appends one code point to the end of editable and covers exactly its chars with an
     * EmojiImageSpan built from the drawable for resourceId. code must be a valid code point, or
     * Character.toChars throws IllegalArgumentException. resourceId must name a drawable, or
     * getDrawable throws Resources.NotFoundException. On success editable grows by one or two
     * chars.
     */
    public static void appendToEditable(Context context, int code, int resourceId, Editable editable) {
        // Scaler is built from the context on every call. The cast drops any fraction of its
        // result for TEXT_SIZE, so a scaled value of 80.7 gives a size of 80.
        int size = (int) new Scaler(context).scale(TEXT_SIZE);
        // An unknown id throws Resources.NotFoundException here, before anything is appended, so
        // editable is unchanged on that failure.
        Drawable emojiDrawable = context.getResources().getDrawable(resourceId);
        // Bounds must be set before the drawable reaches the span, since a Drawable's bounds start
        // as an empty rectangle; with size 80 the image spans 0,0 to 80,80.
        emojiDrawable.setBounds(0, 0, size, size);
        // Character.toChars gives one char for a code point up to 0xFFFF and a surrogate pair
        // above it, so 0x1F604 becomes 0xD83D, 0xDE04. An invalid code point throws here, also
        // before editable changes.
        char[] chars = Character.toChars(code);
        // Appending first and then reading length ties the span bounds to the text just added at
        // the end.
        editable.append(new String(chars));
        // The start is the new length minus Character.charCount(code), the number of chars just
        // appended. With length 5 before, 0x1F604 gives length 7 and a span from 5 to 7, while
        // 0x263A gives 6 and a span from 5 to 6. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge out of the span.
        editable.setSpan(
                new EmojiImageSpan(emojiDrawable, code),
                editable.length() - Character.charCount(code),
                editable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds a new Editable from str: each code point found in a table becomes an image span, and
     * all others are copied as plain text. The result holds the same chars as str in the same
     * order. str must not be null, since str.length() is called at once, and an empty string gives
     * an empty Editable. Each call makes its own Editable.
     */
    public static Editable getEditableFromString(Context context, String str) {
        // Starts empty, so the returned text holds only what the loop appends.
        Editable editable = Editable.Factory.getInstance().newEditable("");
        // The header has no step because the index moves by one or two chars per code point inside
        // the body.
        for (int i = 0; i < str.length(); ) {
            // Character.codePointAt joins a high and a low surrogate into one code point; a lone
            // surrogate comes back as itself, finds no table entry and is copied through
            // unchanged.
            int code = Character.codePointAt(str, i);
            // Advancing by charCount before the lookup keeps the loop moving whichever branch
            // runs: for "a" followed by 0x1F604, the index goes 0, 1, 3 and stops at the length 3.
            i += Character.charCount(code);
            int resourceId = getDrawableResourceId(code);
            // Integer.MIN_VALUE is the not-found result of getDrawableResourceId, so any other
            // value is treated as a drawable id.
            if (resourceId != Integer.MIN_VALUE) {
                // Tracing "a" then 0x1F604: the 'a' goes in as plain text, then this call adds the
                // pair at positions 1 and 2 with a span from 1 to 3.
                appendToEditable(context, code, resourceId, editable);
            } else {
                // A code point that no table holds, such as a letter, is kept as plain text.
                editable.append(new String(Character.toChars(code)));
            }
        }
        // The returned text carries one span per recognized code point; characters outside all
        // tables, such as letters or 0xFE0F, carry none.
        return editable;
    }

    /**
     * Returns the resource id for code from the first table, in page-key order, that holds it, or
     * Integer.MIN_VALUE when none does. Because recents is page 0, a code point stored there
     * overrides the same code point in a category table. A call does at most one lookup per table
     * in pages. A stored id equal to Integer.MIN_VALUE could not be told apart from a miss.
     */
    protected static int getDrawableResourceId(int code) {
        // pages.size() counts keys, and get(page) below uses the loop index as a key; this reaches
        // every table only because the keys run from 0 to 5 with no gaps.
        for (int page = 0; page < pages.size(); page++) {
            EmojiSparseArray emojis = pages.get(page);
            // Passing Integer.MIN_VALUE as the default makes a miss come back as that value, the
            // same sentinel that callers test for.
            int resourceId = emojis.get(code, Integer.MIN_VALUE);
            if (resourceId != Integer.MIN_VALUE) {
                // Returning at the first hit is what gives lower page keys priority.
                return resourceId;
            }
        }
        // Reached only when every table misses; getEditableFromString then appends the code point
        // as plain text.
        return Integer.MIN_VALUE;
    }
}
