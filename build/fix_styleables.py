"""aapt v1 rewrite: inside declare-styleable, drop format= of android: attrs and repeated attrs."""
import re, sys

for path in sys.argv[1:]:
    text = open(path, encoding='utf-8').read()

    def fix(block):
        seen = set()
        def attr(m):
            tag = m.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                tag = re.sub(r'\s+format="[^"]*"', '', tag)
            return tag
        return re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>', attr, block.group(0), flags=re.S)

    new = re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix, text, flags=re.S)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
