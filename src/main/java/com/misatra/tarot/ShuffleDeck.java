/*
 * Keeps a deck as a permutation in order plus a count dealt: order[0..dealt) holds drawn cards and
 * the rest are still in the deck. Draws take order[dealt]. Cut, reshuffle and the swap helpers
 * rearrange only the undrawn tail, and returnToDealt moves a drawn card back. State is saved to
 * and restored from a HashMap under two keys.
 */
package com.misatra.tarot;

import android.util.Log;

import com.misatra.util.Util;

import java.util.HashMap;

public class ShuffleDeck
{
	private int[] order;
	private int dealt;
	
	private static final String orderKey = "shuffleOrder";
	private static final String dealtKey = "shuffleDealt";
	
	/**
	 * A new deck in identity order 0 to size-1, with nothing dealt.
	 */
	public ShuffleDeck(int size)
	{
		order = new int[size];
		for (int i = 0; i < size; i++)
			order[i] = i;
		
		dealt = 0;
	}
	
	@SuppressWarnings("unchecked")
	public ShuffleDeck(HashMap state)
	{
		int[] order = (int[]) state.get(orderKey);
		if (order != null)
		{
			state.remove(orderKey);
			
			this.order = order;
			
			Integer dealt = (Integer) state.get(dealtKey);
			if (dealt != null)
			{
				state.remove(dealtKey);
				
				this.dealt = dealt;
				
				if (this.dealt >= order.length)
					this.dealt = order.length;
				if (this.dealt < 0)
					this.dealt = 0;
			}
			else
			{
				this.dealt = 0;
			}
		}
		else
		{
			this.order = new int[0];
			this.dealt = 0;
		}
	}
	
	public ShuffleDeck(int[] order)
	{
		// Cloned, so later draws or cuts leave the caller's array unchanged.
		this.order = order.clone();
		this.dealt = 0;
	}
	
	/**
	 * Returns -1 when no card remains.
	 */
	public int draw()
	{
		int index = -1;
		
		if (hasRemaining())
		{
			index = order[dealt];
			dealt += 1;
		}
		
		return index;
	}
	
	public int drawAfterSwap(int off)
	{
		// off must lie in 1..remaining()-1; any other value skips the swap and draws the top card.
		if (off > 0 && off < remaining())
		{
			int temp = order[dealt];
			order[dealt] = order[dealt+off];
			order[dealt+off] = temp;
		}
		
		return draw();
	}
	
	public void cut(int part0, int part1, int part2)
	{
		// Each part must be 0, 1 or 2, and all three must differ; otherwise the call logs and
		// leaves the deck unchanged.
		if (part0 < 0 || part0 > 2 || part1 < 0 || part1 > 2 || part2 < 0 || part2 > 2
				|| part0 == part1 || part0 == part2 || part1 == part2)
		{
			Log.e("Shuffle", "Invalid cut parts "+part0+" "+part1+" "+part2);
			return;
		}
		
		int[] idx = new int[3];
		int[] len = new int[3];
		
		// Splits the undrawn tail into three piles, larger ones first: 10 cards left give lengths
		// 4, 3, 3, and 11 give 4, 4, 3.
		int dlen = order.length - dealt;

		idx[0] = dealt;
		len[0] = (dlen + 2) / 3;
		idx[1] = dealt + len[0];
		len[1] = (dlen - len[0] + 1) / 2;
		idx[2] = idx[1] + len[1];
		len[2] = dlen - len[0] - len[1];

		int[] newOrder = new int[order.length];

		int current = 0;

		for (int i = 0; i < dealt; i++)
			newOrder[current++] = order[i];

		// Piles are rejoined in the order part0, part1, part2, so 2, 0, 1 puts the last pile on
		// top; drawn cards keep their places.
		for (int i = 0; i < 3; i++)
		{
			int part = (i == 0) ? part0 : ((i == 1) ? part1 : part2);
			for (int j = 0; j < len[part]; j++)
			{
				newOrder[current++] = order[idx[part] + j];
			}
		}

		order = newOrder;
	}
	
	/**
	 * Stores the array itself, not a copy.
	 */
	public void saveTo(HashMap state)
	{
		state.put(orderKey, order);
		state.put(dealtKey, dealt);
	}
	
	/**
	 * Finds the card among the undrawn ones and draws it by swapping it with the top card; the
	 * drawn value is discarded, and a card that is not found leaves the deck unchanged.
	 */
	public void moveToFront(int card)
	{
		int idx;
		for (idx = 0; idx < remaining(); idx++)
		{
			if (order[dealt + idx] == card)
				break;
		}

		if (idx < remaining())
			drawAfterSwap(idx);
	}
	
	public boolean hasRemaining()
	{
		return dealt < order.length;
	}

	public int remaining()
	{
		return order.length - dealt;
	}

	/**
	 * Undoes a draw: the card is swapped into the last dealt slot and dealt shrinks, so it becomes
	 * the next card drawn. A card that is not among the drawn ones is ignored.
	 */
	public void returnToDealt(int card)
	{
		int index;
		
		for (index = 0; index < dealt; index++)
			if (order[index] == card)
				break;
		
		if (index < dealt)
		{
			// if not already the last card, swap with last card
			if (index < dealt - 1)
			{
				order[index] = order[dealt-1];
				order[dealt-1] = card;
			}

			dealt -= 1;
		}
	}

	public void reshuffle()
	{
		// Shuffles only the undrawn tail: each position i swaps with a random pick among the (i +
		// 1) - dealt positions from dealt on, and a pick equal to i is skipped.
		for (int i = order.length - 1; i > dealt; i--)
		{
			int off = Util.nextRandomInt(((i + 1) - dealt));
			int idx = dealt + off;
			if (idx < i)
			{
				int temp = order[idx];
				order[idx] = order[i];
				order[i] = temp;
			}
		}
	}

	public boolean containsRemaining(int card) 
	{
		for (int i = dealt; i < order.length; i++)
			if (card == order[i])
				return true;
		
		return false;
	}

	/**
	 * Looks offset places past the top without drawing, and returns -1 when out of range.
	 */
	public int peek(int offset) 
	{
		int index = -1;
		
		if (offset >= 0 && offset < order.length - dealt)
		{
			index = order[dealt + offset];
		}
		
		return index;
	}
}
