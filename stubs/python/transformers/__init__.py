"""Stand-in for the transformers package: the M2M100 tokenizer, splitting text into words.

encode() gives ids of the source language token, the words and </s>; ids are handed out as tokens are first seen.
"""
import m2m100_lexicon

__version__ = "4.46.0"


class M2M100Tokenizer:
    def __init__(self):
        self.src_lang = "en"
        self._ids = {}
        self._tokens = []

    def get_lang_token(self, lang):
        return "__%s__" % lang

    def _id(self, token):
        if token not in self._ids:
            self._ids[token] = len(self._tokens)
            self._tokens.append(token)
        return self._ids[token]

    def encode(self, text):
        tokens = [self.get_lang_token(self.src_lang)] + m2m100_lexicon.words(text) + ["</s>"]
        return [self._id(t) for t in tokens]

    def convert_ids_to_tokens(self, ids):
        return [self._tokens[i] for i in ids]

    def convert_tokens_to_ids(self, tokens):
        return [self._id(t) for t in tokens]

    def decode(self, ids, skip_special_tokens=False):
        tokens = self.convert_ids_to_tokens(ids)
        if skip_special_tokens:
            tokens = [t for t in tokens if t != "</s>" and not (t.startswith("__") and t.endswith("__"))]
        return m2m100_lexicon.join(tokens)


class AutoTokenizer:
    @staticmethod
    def from_pretrained(name, **kwargs):
        return M2M100Tokenizer()
